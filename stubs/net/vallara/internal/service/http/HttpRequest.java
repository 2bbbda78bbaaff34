package net.vallara.internal.service.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.vallara.api.error.AppError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's blocking JSON request of the IAP service code (receipt checks): sends
 * the json body to the url and reads the json answer. Runs on the caller's thread.
 */
public class HttpRequest {
    private final String url;
    private final HttpConnection.HttpMethod method;
    private final JSONObject body;
    private RequestStatus.RequestPhase phase;
    private JSONObject responseJson;
    private long responseTime;
    private AppError error;
    private String errorMessage;

    public HttpRequest(String url, HttpConnection.HttpMethod method, JSONObject body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    public void execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            responseTime = connection.getDate() > 0 ? connection.getDate() : System.currentTimeMillis();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            if (status / 100 != 2) {
                fail("http_error", "HTTP " + status + " " + text);
                return;
            }
            responseJson = text.isEmpty() ? null : new JSONObject(text);
            phase = RequestStatus.RequestPhase.Finished;
        } catch (JSONException e) {
            fail("bad_response_received", e.getMessage());
        } catch (Exception e) {
            fail("network_connection_broken", e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(String code, String message) {
        errorMessage = message;
        error = new AppError(code, message);
        phase = RequestStatus.RequestPhase.Failed;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }

    public RequestStatus.RequestPhase getPhase() {
        return phase;
    }

    public JSONObject getResponseJson() {
        return responseJson;
    }

    /** When the server answered (its Date header, else the time the answer came). */
    public long getResponseTime() {
        return responseTime;
    }

    public String getUrl() {
        return url;
    }

    public AppError getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
