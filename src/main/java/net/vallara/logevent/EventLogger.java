/*
 * Forwards analytics calls to a content provider instead of sending them itself: each entry point
 * packs its arguments into a Bundle and hands a method name such as CALL_LOG_EVENT to
 * ProviderCaller. init must run before the static setters, which otherwise return silently while
 * AppContext holds no context. init also hooks activity start and stop so the provider sees them.
 * EndpointConfig separately supplies server addresses and a version key, choosing a debug or
 * release variant from whether the app is debuggable.
 */
package net.vallara.logevent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tormerio.commons.config.ConfigManager;

import net.vallara.logevent.inner.AppContext;
import net.vallara.logevent.inner.TridentProvider;
import net.vallara.logevent.util.AcbLogger;
import net.vallara.logevent.util.DebugChecker;
import net.vallara.logevent.util.ProviderCaller;

public class EventLogger {
    /**
     * Used only by logEvent; the static methods read AppContext instead.
     */
    private Context context;

    public EventLogger(Context context) {
        this.context = context;
    }

    /**
     * 只需要application调用一次
     */
    public static void init(final Application application) {
        // A null application is ignored. In debuggable apps, logging with pretty JSON is switched
        // on before the one-time guard, so a repeated call still does that.
        if (application == null) {
            return;
        }

        if (DebugChecker.isDebuggable(application)) {
            AcbLogger.setEnabled(true);
            AcbLogger.prettyJson = true;
        }

        // A false result from setApplication ends the call before registration, so repeated init
        // calls do not add duplicate lifecycle callbacks.
        if (!AppContext.setApplication(application)) {
            AcbLogger.debugMessage(" already initialize");
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Activity start and stop go through getProviderUri and callProvider. The setters
                // and logEvent use getContentUri and callProviderAsync instead.
                ProviderCaller.callProvider(application, TridentProvider.getProviderUri(application),
                        "CALL_ON_ACTIVITY_START", null, null);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ProviderCaller.callProvider(application, TridentProvider.getProviderUri(application),
                        "CALL_ON_ACTIVITY_STOP", null, null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }


    public static void setCustomerUserId(String id) {
        // Before init, no context is stored, so the id is dropped without error.
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }

        final Bundle extra = new Bundle();
        extra.putString("EXTRA_KEY_CUSTOMER_USERID_VALUE", id);
        ProviderCaller.callProviderAsync(context, TridentProvider.getContentUri(context),
                "CALL_SET_CUSTOMER_USERID", null, extra);
    }


    public static void setGdprState(boolean state) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }

        final Bundle extra = new Bundle();
        // Same guard as setCustomerUserId; the flag travels as a boolean extra.
        extra.putBoolean("EXTRA_KEY_GDPR_STATE_VALUE", state);
        ProviderCaller.callProviderAsync(context, TridentProvider.getContentUri(context),
                "CALL_SET_GDPR", null, extra);
    }

    /**
     * 打印事件日志
     *
     * @param eventName 事件名
     * @param param 事件参数
     * @param usage  发送用途
     */
    public void logEvent(String eventName, JsonObject param, String usage) {

        // The extra JSON only ever holds usage, so it is attached only when usage is non-empty
        // rather than being sent as an empty object.
        JsonObject extraObj = new JsonObject();
        if (!TextUtils.isEmpty(usage)) {
            extraObj.addProperty("usage", usage);
        }

        final Bundle extra = new Bundle();
        extra.putString("EXTRA_KEY_EVENT_NAME", eventName);

        // Every event is tagged under proj with this library's package name, not the host app's.
        final String projKey = "proj";
        extra.putString(projKey, "net.vallara.logevent");
        if (extraObj.size() > 0) {
            extra.putString("EXTRA_KEY_EXTRA_JSON", extraObj.toString());
        }

        // A null or empty param leaves the meta key out entirely.
        if (param != null && param.size() > 0) {
            extra.putString("EXTRA_KEY_EVENT_META", param.toString());
        }

        // This call uses the constructor's context rather than AppContext, so it does not depend
        // on init having run.
        ProviderCaller.callProviderAsync(context, TridentProvider.getContentUri(context),
                "CALL_LOG_EVENT", null, extra);
    }


    public static abstract class EndpointConfig {
        private static Context appContext;
        private static EndpointConfig instance;

        /**
         * The cache is keyed on context identity: the same object gets the stored instance, while
         * any different object, even another context of the same app, rebuilds it. Both variants
         * read TridentURL from the Application section of ConfigManager and fall back to a
         * built-in default. For example, a debuggable app gets the variant whose version key is
         * com.vallara.eventloglib.version.
         */
        public static final EndpointConfig getInstance(final Context context) {
            if (appContext != context) {
                appContext = context;
                if (DebugChecker.isDebuggable(context)) {
                    instance = new EndpointConfig() {
                        @Override
                        public String getBaseUrl() {
                            return ConfigManager.getString("http://203.0.113.10:80", "Application", "TridentURL");
                        }

                        @Override
                        public String getUploadUrl() {
                            return ConfigManager.getString("http://203.0.113.10:80", "Application", "TridentURL");
                        }

                        @Override
                        public String getSubmitPath() {
                            // Reads the static appContext at call time, so after getInstance
                            // receives another context, the path follows that context's package
                            // name.
                            return String.format("/trident/api/v1/submit/%s", appContext.getPackageName());
                        }

                        @Override
                        public String getVersionKey() {
                            return "com.vallara.eventloglib.version";
                        }
                    };
                } else {
                    instance = new EndpointConfig() {
                        @Override
                        public String getBaseUrl() {
                            return ConfigManager.getString("https://logs.example", "Application", "TridentURL");
                        }

                        @Override
                        public String getUploadUrl() {
                            return ConfigManager.getString("https://logs.example", "Application", "TridentURL");
                        }

                        @Override
                        public String getSubmitPath() {
                            return String.format("/trident/api/v1/submit/%s", appContext.getPackageName());
                        }

                        @Override
                        public String getVersionKey() {
                            return "cn.vallara.logevent.version";
                        }
                    };
                }
            }
            return instance;
        }

        public abstract String getBaseUrl();
        public abstract String getUploadUrl();
        public abstract String getSubmitPath();
        public abstract String getVersionKey();

        /**
         * Unlike getSubmitPath, this constant is built from the library's package name, not the
         * host app's.
         */
        public static final String submitPath = String.format("/trident/api/v1/submit/%s", "net.vallara.logevent");
    }
}
