/*
 * Lazily starts one HandlerThread and wraps its looper in a shared Handler on the first getHandler
 * call; synchronization makes concurrent first callers get the same instance.
 */
package net.vallara.logevent.inner;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundHandler {
    private static Handler handler = null;

    public synchronized static Handler getHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("AcbApTridentThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }
}
