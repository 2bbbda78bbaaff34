package net.vallara.ads.base;

import net.vallara.ads.common.utils.AdError;

/**
 * Stand-in for the ad framework's error factory, the one place every adapter makes its AdError
 * (formerly also AdErrorFactory.create and base.AdError.withCode/withCodeAndMessage/fromVendor).
 */
public class AdErrorFactory {
    /** A framework error code: 9 unexpected, 14 not allowed (network/availability), 15 no placement. */
    public static AdError fromCode(int code) {
        return new AdError(code, "error " + code);
    }

    public static AdError withMessage(int code, String message) {
        return new AdError(code, message);
    }

    /** An error reported by an ad network. */
    public static AdError fromVendor(String vendor, String message) {
        return new AdError(0, vendor + ": " + message);
    }

    public static AdError fromVendor(String vendor, int vendorCode) {
        return new AdError(0, vendor + ": error " + vendorCode);
    }
}
