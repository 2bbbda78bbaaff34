package com.norsalix.game.colorfy.framework.sync;

import com.norsalix.game.colorfy.AppTestSupport;
import com.sun.net.httpserver.HttpServer;
import com.tormerio.app.analytics.AppAnalytics;
import com.tormerio.commons.config.ConfigManager;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A static file server on loopback for the resource sync, which config Application/CGFolder_UER
 * points at: files under /pack/ (the staging folder takes that name), each with an ETag; a matching If-None-Match gets 304.
 */
final class ResourceServer {
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The paths asked for, in order; " 304" marks an unchanged answer. */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    ResourceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pack/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring("/pack/".length());
            byte[] body = files.get(path);
            String etag = body == null ? null : "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"";
            boolean unchanged = etag != null && etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"));
            requests.add(path + (unchanged ? " 304" : ""));
            if (body == null || unchanged) {
                exchange.sendResponseHeaders(body == null ? 404 : 304, -1);
            } else {
                exchange.getResponseHeaders().set("ETag", etag);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        ConfigManager.setValue("http://127.0.0.1:" + server.getAddress().getPort() + "/pack/",
                "Application", "CGFolder_UER");
    }

    void stop() {
        ConfigManager.setValue(null, "Application", "CGFolder_UER");
        server.stop(0);
    }

    /** A file of the app's bundled resource folder (assets/resource/). */
    static byte[] bundled(String path) throws IOException {
        return IOUtils.toByteArray(AppTestSupport.app().getAssets().open("resource/" + path));
    }

    /** What the app logged of its resource syncs ("CGFolderSync": succeed, no_need_update or fail). */
    static List<String> syncResults() {
        List<String> results = new ArrayList<>();
        for (AppAnalytics.Event event : AppAnalytics.getEvents()) {
            if (event.name.equals("CGFolderSync")) {
                results.addAll(event.params.keySet());
            }
        }
        return results;
    }
}
