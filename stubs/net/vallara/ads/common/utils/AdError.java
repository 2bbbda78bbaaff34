package net.vallara.ads.common.utils;

/**
 * Stand-in for the ad framework's error, one class for all its names (common.util.AdError,
 * common.utils.AdError, base.AdError and the obfuscated common.h.c). Made by AdErrorFactory.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError(" + code + ", " + message + ")";
    }
}
