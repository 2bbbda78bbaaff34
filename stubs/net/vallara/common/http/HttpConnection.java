/*
 * Each startAsync call hands connect to a shared cached thread pool, which fills the response
 * code, message, headers and body, then posts the outcome to the main looper. Any exception from
 * connect becomes a RequestError with code -1. Cancel only sets a flag checked at delivery, so the
 * request still runs to the end but no listener hears it. The listener is also read at delivery,
 * so setting it after startAsync still works if delivery hasn't happened. setSignature hashes the
 * body fixed at construction, so it can be called at any point before startAsync.
 */
package net.vallara.common.http;

import android.os.Handler;
import android.os.Looper;

import net.vallara.common.utils.RequestError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's HTTP request (also seen as net.vallara.common.b.a_2 and
 * com.tormerio.commons.b.c / b.a_2): one HTTP call made with HttpURLConnection on a background
 * thread. The listener hears on the main thread: onConnectionFinished when a response came, of any
 * status, and onConnectionFailed when none did.
 */
public class HttpConnection {

    public enum HttpMethod {GET, POST}

    public interface ConnectionListener {
        void onConnectionFinished(HttpConnection connection);

        void onConnectionFailed(HttpConnection connection, RequestError error);
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String url;
    private final HttpMethod method;
    private final JSONObject body;
    private final Map<String, String> requestHeaders = new LinkedHashMap<>();
    private ConnectionListener listener;
    private volatile boolean cancelled;

    private int responseCode;
    private String responseMessage;
    private byte[] responseBody;
    private final Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public HttpConnection(String url) {
        this(url, HttpMethod.GET, null);
    }

    public HttpConnection(String url, HttpMethod method, JSONObject body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void setRequestHeader(String name, String value) {
        requestHeaders.put(name, value);
    }

    /**
     * Signs the body: header "Signature" carries the hex HMAC-SHA256 of the body keyed by
     * hashKey, header "Signature-Key" names the key.
     */
    public void setSignature(String hashKey, String sigKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hashKey.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(bodyBytes())) {
                hex.append(String.format("%02x", b));
            }
            setRequestHeader("Signature", hex.toString());
            setRequestHeader("Signature-Key", sigKey);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void startAsync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RequestError error = null;
                try {
                    connect();
                } catch (Exception e) {
                    error = new RequestError(-1, String.valueOf(e.getMessage()));
                }
                final RequestError finalError = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled || listener == null) {
                            return;
                        }
                        if (finalError == null) {
                            listener.onConnectionFinished(HttpConnection.this);
                        } else {
                            listener.onConnectionFailed(HttpConnection.this, finalError);
                        }
                    }
                });
            }
        });
    }

    /** No listener call follows a cancel. */
    public void cancel() {
        cancelled = true;
    }

    private byte[] bodyBytes() throws Exception {
        return body == null ? new byte[0] : body.toString().getBytes("UTF-8");
    }

    private void connect() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(bodyBytes());
                out.close();
            }
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            responseBody = data.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public String getUrl() {
        return url;
    }

    /** A response with a status below 400 (a 304 counts). */
    public boolean isSucceeded() {
        return responseCode >= 200 && responseCode < 400;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }

    public String getResponseString() {
        try {
            return responseBody == null ? "" : new String(responseBody, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** The first value of each response header; names match in any case. */
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }
}
