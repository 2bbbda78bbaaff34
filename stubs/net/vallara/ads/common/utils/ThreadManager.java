package net.vallara.ads.common.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Stand-in for the ad framework's thread holder (common.util and common.utils ThreadManager):
 * the main looper, a worker thread for SDK work, and a serial thread for the framework's own
 * bookkeeping.
 */
public class ThreadManager {
    private static ThreadManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler workerHandler = newThreadHandler("AcbAdsWorker");
    private final Handler handler = newThreadHandler("AcbAdsSerial");

    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    private static Handler newThreadHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getWorkerHandler() {
        return workerHandler;
    }

    public Handler getHandler() {
        return handler;
    }
}
