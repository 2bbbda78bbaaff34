package net.vallara.logevent.util;

/**
 * Stand-in for the event logger's error of an upload: the HTTP status (0 when none) and a message.
 */
public class ErrorDetails {
    private final int code;
    private final String message;

    public ErrorDetails(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ErrorDetails(" + code + ", " + message + ")";
    }
}
