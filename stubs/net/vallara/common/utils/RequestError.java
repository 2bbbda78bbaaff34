package net.vallara.common.utils;

/**
 * Stand-in for the maker's HTTP error (also seen as net.vallara.common.utils.f and
 * com.tormerio.commons.f.e): a code and a message.
 */
public class RequestError {

    private final int code;
    private final String message;

    public RequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
