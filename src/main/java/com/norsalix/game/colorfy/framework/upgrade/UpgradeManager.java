/*
 * Runs a list of UpgradeHelper classes one after another on a dedicated background HandlerThread,
 * then reports completion on the main thread. startUpgrade creates each helper through its
 * no-argument constructor, calls upgrade, and logs each step's duration with its position among
 * the helper classes. When all have run it sets upgradeFinished. On the main looper it then quits
 * the worker thread, notifies the listener and posts "kCGUpgradeFinished". The instance is a
 * lazily created singleton guarded by double-checked locking.
 */
package com.norsalix.game.colorfy.framework.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tormerio.commons.events.EventManager;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Upgrade controller
 */
public class UpgradeManager {
    /**
     * volatile lets the double-checked creation publish a fully built instance to other threads.
     */
    static volatile UpgradeManager instance;
    private HandlerThread upgradeThread;
    private UpgradeListener listener;
    /**
     * Set on the upgrade thread once every helper has run.
     */
    public boolean upgradeFinished = false;

    public static UpgradeManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void startUpgrade(final Context context, final List<Object> classes) {
        upgradeThread = new HandlerThread("upgrade");
        upgradeThread.start();
        Handler handler = new Handler(upgradeThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                int step = 0;
                for (Object cls : classes) {
                    if (UpgradeHelper.class.isAssignableFrom((Class<?>) cls)) {
                        step++;
                        try {
                            long startTime = System.currentTimeMillis();
                            Class<UpgradeHelper> cl = (Class<UpgradeHelper>) cls;
                            // Reflection failures are printed and that helper is skipped; the loop
                            // goes on.
                            UpgradeHelper helper = cl.getDeclaredConstructor().newInstance();
                            helper.upgrade(context);
                            long duration = System.currentTimeMillis() - startTime;
                            EventLogger.logLaunchStep1Index(duration, step);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
                upgradeFinished = true;
                // The listener is read on the main thread when this runs, so one set while the
                // upgrade was in progress is still notified.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        upgradeThread.quit();
                        if (listener != null) {
                            listener.onUpgradeFinished();
                        }
                        EventManager.post("kCGUpgradeFinished");
                    }
                });
            }
        });
    }

    /**
     * Called on the main thread after every helper has run.
     */
    public interface UpgradeListener {
        void onUpgradeFinished();
    }
}
