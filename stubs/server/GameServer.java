package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's resource and log server, on loopback, where the app's settings
 * (assets/config.json) point:
 * - /resource/ serves the files of a folder (the resource sync's index.json, Config and
 *   ContentLocalized tables, each picture's art pack and preview), each with an ETag; a matching
 *   If-None-Match gets 304, a missing file 404 (Application/CGFolder_UER);
 * - /app/upload/log takes CgLogger's uploads (Application/ES_URL) and /trident/api/v1/submit/
 *   the event log's (Application/TridentURL), answering each with the body it takes as success;
 * - any other path answers 200 (Application/NetworkCheckURL).
 * It prints each file request and the name of each event that arrives.
 *
 * Run alone: java server.GameServer [port [folder]], by default 8765 and src/main/assets/resource.
 */
public class GameServer {

    /** The resource paths asked for, in order, each with its answer's status. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The events that arrived, in order: "log NAME" for CgLogger's, "trident NAME" for the event log's. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final File folder;

    /** Port 0 takes a free one. */
    public GameServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, 200, "OK"));
        server.createContext("/resource/", this::serveFile);
        server.createContext("/app/upload/log", exchange -> {
            for (JsonElement entry : read(exchange).getAsJsonArray("data")) {
                received("log " + entry.getAsJsonObject().get("action").getAsString());
            }
            // CgLogger takes only this exact body, its newline included, as success.
            answer(exchange, 200, "{\"meta\":{\"code\":200}}\n");
        });
        server.createContext("/trident/api/v1/submit/", exchange -> {
            for (JsonElement entry : read(exchange).getAsJsonArray("events")) {
                received("trident " + entry.getAsJsonObject().getAsJsonObject("event").get("name").getAsString());
            }
            answer(exchange, 200, "{\"meta\":{\"code\":200}}");
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void received(String event) {
        events.add(event);
        System.out.println("GameServer: " + event);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/resource/".length());
        File file = new File(folder, path);
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        String etag = body == null ? null : "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"";
        boolean unchanged = etag != null && etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"));
        int status = body == null ? 404 : unchanged ? 304 : 200;
        requests.add(path + " " + status);
        System.out.println("GameServer: " + path + " " + status);
        if (status == 200) {
            exchange.getResponseHeaders().set("ETag", etag);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(status, -1);
        }
        exchange.close();
    }

    private static JsonObject read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
        }
        return new JsonParser().parse(data.toString("UTF-8")).getAsJsonObject();
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = new File(args.length > 1 ? args[1] : "src/main/assets/resource");
        GameServer server = new GameServer(port, folder);
        System.out.println("GameServer: serving " + folder.getAbsolutePath() + " at http://127.0.0.1:" + server.getPort() + "/resource/");
    }
}
