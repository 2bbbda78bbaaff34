package com.mopub.common.privacy;

/**
 * Stand-in for MoPub's consent manager: GDPR is not known to apply, and consent is what the app
 * last granted or revoked.
 */
public class PersonalInfoManager {
    private boolean consent;
    private final ConsentData consentData = new ConsentData();

    public Boolean gdprApplies() {
        return null;
    }

    public void grantConsent() {
        consent = true;
    }

    public void revokeConsent() {
        consent = false;
    }

    public boolean hasConsent() {
        return consent;
    }

    public ConsentData getConsentData() {
        return consentData;
    }
}
