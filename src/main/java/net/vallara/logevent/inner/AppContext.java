/*
 * Holds the process-wide Application in a static field. getContext throws until setApplication has
 * stored one, and setApplication returns true only when it replaces the stored value.
 */
package net.vallara.logevent.inner;

import android.app.Application;
import android.content.Context;

//The type App context.
public final class AppContext {

    private static Application application;

    public synchronized static Context getContext() {
        if (application == null) {
            throw new RuntimeException("Please call AcbAPTrident.initialize() before use any function.");
        }
        return application;
    }

    public synchronized static boolean setApplication(Application application1) {
        if (AppContext.application == null || AppContext.application != application1) {
            AppContext.application = application1;
            return true;
        }
        return false;
    }
}
