package com.tormerio.app.framework;

import android.app.Activity;

import com.tormerio.commons.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's privacy-policy consent (also seen as app.framework.c): holds the
 * consent state and its listeners. The state is the app's config value at
 * "Application"/"PolicyState" (ACCEPTED when absent), so a test sets it through ConfigManager.
 * The consent prompt shows nothing and changes nothing.
 */
public class PolicyManager {

    public enum PolicyState {ACCEPTED, TO_BE_CONFIRMED}

    public enum AlertStyle {AGREE_STYLE}

    public interface PolicyStateListener {
        void onPolicyStateChanged(PolicyState oldState, PolicyState newState);
    }

    private static final List<PolicyStateListener> listeners = new ArrayList<>();

    public static PolicyState getPolicyState() {
        String state = ConfigManager.getString(PolicyState.ACCEPTED.name(), "Application", "PolicyState");
        try {
            return PolicyState.valueOf(state);
        } catch (IllegalArgumentException e) {
            return PolicyState.ACCEPTED;
        }
    }

    public static synchronized void addPolicyStateListener(PolicyStateListener listener) {
        listeners.add(listener);
    }

    public static synchronized void removePolicyStateListener(PolicyStateListener listener) {
        listeners.remove(listener);
    }

    /** The consent prompt: this stand-in shows no UI. */
    public static void showPolicyAlert(Activity activity, AlertStyle style, String policyUrl, PolicyStateListener listener) {
    }
}
