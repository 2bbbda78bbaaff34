package net.vallara;

import com.tormerio.app.framework.AppContext;
import com.tormerio.app.framework.PolicyManager;

/**
 * Stand-in for the ads SDK's view of the user: GDPR consent follows the app's privacy-policy
 * consent (PolicyManager), the user id is the app's, and no content rating is set.
 */
public class AppState {

    private static final AppState instance = new AppState();

    public static AppState getInstance() {
        return instance;
    }

    public boolean isGdprConsent() {
        return PolicyManager.getPolicyState() == PolicyManager.PolicyState.ACCEPTED;
    }

    /** 1 when consent is given, else 0. */
    public int getGdprConsentStatus() {
        return isGdprConsent() ? 1 : 0;
    }

    public String getUserId() {
        return AppContext.getInstallId();
    }

    public String getContentRating() {
        return "unknow";
    }
}
