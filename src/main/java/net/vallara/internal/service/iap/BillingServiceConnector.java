/*
 * Shares one binding to the in-app billing service among callers and queues callbacks that arrive
 * while a bind is in progress. connect answers at once from the cached service; otherwise it
 * queues the callback and starts a BinderConnection only if none exists. The connection callback
 * then answers every queued caller with the service, or with a service_disconnected error, and
 * drops the queue. A disconnect also clears the cached service and the connection, so the next
 * connect binds again.
 */
package net.vallara.internal.service.iap;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import net.vallara.api.error.AppError;
import net.vallara.internal.service.binder.BinderConnection;
import net.vallara.internal.service.binder.ResultCallback;

import java.util.ArrayList;

final class BillingServiceConnector
{
    private Context context;
    private BinderConnection connection;
    private IInAppBillingService billingService;
    private ArrayList<ResultCallback<IInAppBillingService>> pendingCallbacks;

    BillingServiceConnector(Context context)
    {
        this.context = context;
    }

    Context getContext()
    {
        return context;
    }

    Intent createBindIntent()
    {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        return serviceIntent;
    }

    /**
     * A null callback is ignored and starts no bind.
     */
    synchronized void connect(ResultCallback<IInAppBillingService> callback)
    {
        if (callback == null)
        {
            return;
        }
        if (this.billingService != null)
        {
            callback.onResult(this.billingService, null);
            return;
        }

        if (this.pendingCallbacks == null)
        {
            this.pendingCallbacks = new ArrayList<>();
        }
        this.pendingCallbacks.add(callback);

        // A bind is already in progress; this callback is answered along with the others when it
        // completes.
        if (this.connection != null)
        {
            return;
        }

        connection = new BinderConnection(this.context);
        connection.connect(createBindIntent(), new BinderConnection.ConnectionCallback()
        {
            @Override
            public void onConnected(IBinder binder)
            {
                billingService = IInAppBillingService.Stub.asInterface(binder);

                if (pendingCallbacks != null)
                {
                    // Walks a copy of the queue, then drops the queue, so later connects take the
                    // cached-service path.
                    for (ResultCallback<IInAppBillingService> callback :
                            new ArrayList<ResultCallback<IInAppBillingService>>(pendingCallbacks))
                    {
                        callback.onResult(billingService, null);
                    }
                    pendingCallbacks = null;
                }
            }

            @Override
            public void onDisconnected()
            {
                billingService = null;
                // With connection cleared, the next connect creates a new BinderConnection.
                connection = null;

                if (pendingCallbacks != null && !pendingCallbacks.isEmpty())
                {
                    AppError err = new AppError("service_disconnected", null, null);
                    for (ResultCallback<IInAppBillingService> callback :
                            new ArrayList<ResultCallback<IInAppBillingService>>(pendingCallbacks))
                    {
                        callback.onResult(null, err);
                    }
                }
                pendingCallbacks = null;
            }
        });
    }
}
