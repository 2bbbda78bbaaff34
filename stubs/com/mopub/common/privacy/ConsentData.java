package com.mopub.common.privacy;

/**
 * Stand-in for MoPub's consent texts; no policy or vendor list is shipped, so the links are empty.
 */
public class ConsentData {
    public String getCurrentPrivacyPolicyLink() {
        return "";
    }

    public String getCurrentVendorListLink() {
        return "";
    }
}
