/*
 * Detects main-thread stalls with a heartbeat and reports them as an analytics event. Every 5
 * seconds the watchdog thread posts tickRunnable to mainHandler and counts the posts in
 * missedCount. Each run of tickRunnable increments WatchDogManager.ticks. If the posted and
 * executed counts drift apart by more than one, reportAnr logs device and session details.
 */
package com.norsalix.game.colorfy.framework.utils.watchdog;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tormerio.app.analytics.AppAnalytics;
import com.tormerio.app.framework.AppContext;
import com.norsalix.game.colorfy.BaseApplication;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class AnrWatchDog {
    private HandlerThread thread;
    private Handler monitorHandler;
    private Handler mainHandler;
    private Runnable tickRunnable;
    private int missedCount = 0;
    private boolean running = false;

    public void initThreads() {
        thread = new HandlerThread("ANRWatchDog");
        thread.start();

        monitorHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        mainHandler.post(tickRunnable);
                        missedCount++;
                        // E.g. on the third message missedCount is 3; if the main thread has run
                        // only one tick, the gap is 2 and an event is logged. The gap stays above
                        // one while the backlog lasts, so a long stall reports on every 5-second
                        // message.
                        if (Math.abs(missedCount - WatchDogManager.ticks) > 1) {
                            reportAnr();
                        }
                        monitorHandler.sendEmptyMessageDelayed(1, 5000);
                        break;
                    default:
                        break;
                }
            }
        };
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                WatchDogManager.ticks++;
            }
        };
        // The no-argument Handler binds to the calling thread's Looper, so tickRunnable runs on
        // whichever thread calls initThreads.
        mainHandler = new Handler();
    }

    public void startMonitoring() {
        // Both counters are reset together so the gap starts at zero.
        WatchDogManager.ticks = 0;
        missedCount = 0;
        running = true;
        monitorHandler.sendEmptyMessage(1);
    }

    public void stopMonitoring() {
        WatchDogManager.ticks = 0;
        missedCount = 0;
        running = false;
        if(monitorHandler != null) {
            monitorHandler.removeCallbacksAndMessages(null);
        }
        if(mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if(thread != null) {
            // After quit, this instance cannot monitor again; WatchDogManager discards it and
            // creates a new one on the next start.
            thread.quit();
        }
    }

    public boolean isRunning() {
        return running;
    }

    private void reportAnr() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("os_version", AppUtil.getAndroidVersion());
            params.put("device_brand", AppUtil.getBrand());
            params.put("available_memory", String.valueOf(AppUtil.getAvailableMemoryBytesMb(AppContext.getContext())));
            params.put("operate_scene", BaseApplication.lastSessionEvent);
            AppAnalytics.logEvent("ANR_WATCH_DOG", params);
        } catch (Exception e) {
            e.getStackTrace();
            EventLogger.logError("Watch_Dog_ANR_Error");
        }
    }
}
