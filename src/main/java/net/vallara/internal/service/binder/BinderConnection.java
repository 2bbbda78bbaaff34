/*
 * Binds to a service and reports connection and disconnection to a ConnectionCallback on a
 * Handler. The ServiceConnection links a death recipient to the received binder before storing it,
 * so both a service disconnect and binder death lead into notifyDisconnected. The AtomicBoolean
 * connected gates both notifications with compareAndSet, so each connect and each disconnect is
 * announced once. Disconnecting also unlinks the recipient, clears the binder and unbinds. connect
 * must run first, because it sets the listener and handler that both notify methods post to.
 */
package net.vallara.internal.service.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicBoolean;

public class BinderConnection
{
    private final Context context;

    private IBinder binder;
    private ConnectionCallback listener;
    /**
     * Changed only through compareAndSet in the notify methods, so a binder death and an
     * onServiceDisconnected for the same binder produce a single disconnect.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);
    private Handler handler;

    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient()
    {
        @Override
        public void binderDied()
        {
            ServiceLog.debug(context, "service died, thread:" + Thread.currentThread().getName());
            notifyDisconnected();
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName component, IBinder binder)
        {
            try
            {
                // Linking comes before storing the binder: if linkToDeath throws, the catch below
                // runs, the binder is never stored and no connect is announced.
                binder.linkToDeath(deathRecipient, 0);
                BinderConnection.this.binder = binder;
                notifyConnected();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ServiceLog.debug(context, "err:" + e);
            }
        }

        public void onServiceDisconnected(ComponentName componentName)
        {
            ServiceLog.debug(context, "ComponentName:" + componentName + " thread:" + Thread.currentThread().getName());
            notifyDisconnected();
        }
    };

    public BinderConnection(Context context)
    {
        this.context = context;
    }

    public void connect(Intent intent, ConnectionCallback listener)
    {
        connect(intent, listener, null);
    }

    public void connect(Intent intent, ConnectionCallback listener, Handler handler)
    {
        this.listener = listener;
        // Stored before either branch, so the replay below and both notify methods post to the
        // same handler.
        this.handler = TextUtil.resolveHandler(handler);

        // Already connected: the stored binder is replayed to the new listener, and no second bind
        // is made.
        if (connected.get() && binder != null)
        {
            final IBinder current = binder;
            final ConnectionCallback callback = listener;
            if (callback != null)
            {
                this.handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onConnected(current);
                    }
                });
            }
        }
        else
        {
            // The result arrives later through serviceConnection; BIND_AUTO_CREATE creates the
            // service if it is not running.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void notifyConnected()
    {
        // A second onServiceConnected without a disconnect in between fails the compareAndSet and
        // announces nothing.
        if (connected.compareAndSet(false, true) && listener != null)
        {
            // The posted task uses the binder captured when it is queued.
            final IBinder current = binder;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onConnected(current);
                }
            });
        }
    }

    private void notifyDisconnected()
    {
        if (connected.compareAndSet(true, false))
        {
            try
            {
                binder.unlinkToDeath(deathRecipient, 0);
            }
            catch (Exception e)
            {
                // binder已死，处理不了了
            }
            // Cleared before unbinding, so the next connect call takes the bind branch instead of
            // replaying this binder.
            binder = null;
            context.unbindService(serviceConnection);

            if (listener != null)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onDisconnected();
                    }
                });
            }
        }
    }

    public interface ConnectionCallback
    {
        public void onConnected(IBinder binder);
        public void onDisconnected();
    }
}
