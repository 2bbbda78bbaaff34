package net.vallara.logevent.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import net.vallara.logevent.util.ErrorDetails;

import org.json.JSONObject;

/**
 * Stand-in for the event logger's HTTP request: sends the json body with the given headers on a
 * thread of its own and tells the callback there.
 */
public class HttpRequest {
    private final String url;
    private final HttpConstants.HttpMethod method;
    private final JSONObject body;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private HttpResponse.HttpResponseCallback callback;

    public HttpRequest(String url, HttpConstants.HttpMethod method, JSONObject body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setCallback(HttpResponse.HttpResponseCallback callback) {
        this.callback = callback;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send();
            }
        }, "TridentHttp").start();
    }

    private void send() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                try {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                } catch (IllegalArgumentException e) {
                    // Not a valid header name: the caller's encoded names stay encoded here, so
                    // that header is left out.
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            if (callback != null) {
                callback.onResponse(new HttpResponse(status, text, status / 100 == 2 ? null : "HTTP " + status + " " + text));
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(new HttpResponse(0, null, e.toString()), new ErrorDetails(0, e.toString()));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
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
}
