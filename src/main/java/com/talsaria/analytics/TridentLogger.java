/*
 * Puts the event-logger library behind a config switch. init starts the library, sets the install
 * ID as the user ID and passes whether the privacy policy was accepted. logEvent forwards an event
 * only when the switch is on and init has run. The switch is read from config once and cached for
 * the process.
 */
package com.talsaria.analytics;

import android.app.Application;

import com.google.gson.JsonParser;

import org.json.JSONObject;

public class TridentLogger {

    private static Boolean tridentSwitch;
    private static boolean initialized;

    public static void init(Application application) {
        if (!isSwitchOn()) {
            return;
        }
        net.vallara.logevent.EventLogger.init(application);
        net.vallara.logevent.EventLogger.setCustomerUserId(com.tormerio.app.framework.AppContext.getInstallId());
        net.vallara.logevent.EventLogger.setGdprState(com.tormerio.app.framework.PolicyManager.getPolicyState() == com.tormerio.app.framework.PolicyManager.PolicyState.ACCEPTED);
        initialized = true;
    }

    public static void logEvent(String event, String optionalCategory, JSONObject attributes) {
        if (!isActive()) {
            return;
        }
        net.vallara.logevent.EventLogger eventLogger = new net.vallara.logevent.EventLogger(com.tormerio.app.framework.AppContext.getContext());
        // The org.json payload is serialised and reparsed into a Gson JsonObject, the type this
        // library call takes.
        eventLogger.logEvent(event, new JsonParser().parse(attributes.toString()).getAsJsonObject(), optionalCategory);
    }

    private static boolean isActive() {
        return isSwitchOn() && initialized;
    }

    public static boolean isSwitchOn() {
        // Null means the switch has not been read yet; once read, later config changes are not
        // picked up.
        if (tridentSwitch == null) {
            tridentSwitch = com.tormerio.commons.config.ConfigManager.getBoolean(false, new String[]{"Application", "trident_switch"});
        }
        return tridentSwitch;
    }

}
