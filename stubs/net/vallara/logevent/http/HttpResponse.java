package net.vallara.logevent.http;

import net.vallara.logevent.util.ErrorDetails;

/**
 * Stand-in for the event logger's HTTP answer: status, body, or what went wrong.
 */
public class HttpResponse {
    private final int statusCode;
    private final String body;
    private final String errorMessage;

    HttpResponse(int statusCode, String body, String errorMessage) {
        this.statusCode = statusCode;
        this.body = body;
        this.errorMessage = errorMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccessful() {
        return statusCode / 100 == 2;
    }

    public String getBody() {
        return body;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Told the answer (onResponse), or that none came (onFailure). */
    public interface HttpResponseCallback {
        void onResponse(HttpResponse response);

        void onFailure(HttpResponse response, ErrorDetails error);
    }
}
