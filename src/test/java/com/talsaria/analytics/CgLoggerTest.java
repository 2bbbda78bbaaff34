package com.talsaria.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.os.SystemClock;

import com.norsalix.game.colorfy.AppTestSupport;
import com.sun.net.httpserver.HttpServer;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.config.ConfigManager;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class CgLoggerTest {
    private HttpServer server;
    private final List<String> esPosts = new ArrayList<>();
    private final List<String> tridentPosts = new ArrayList<>();

    @After
    public void tearDown() {
        for (String key : new String[]{"ES_URL", "TridentURL", "trident_switch"}) {
            ConfigManager.setValue(null, "Application", key);
        }
        ConfigManager.setValue(null, "Application", "FeatureSwitch", "ESEnable");
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(String path, final List<String> posts, final String answer) {
        server.createContext(path, exchange -> {
            synchronized (posts) {
                posts.add(IOUtils.toString(exchange.getRequestBody(), "UTF-8"));
            }
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Test
    public void appLaunchReachesTheLogServerAndTheEventServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/app/upload/log", esPosts, "{\"meta\":{\"code\":200}}\n");
        serve("/trident/api/v1/submit/", tridentPosts, "{\"meta\":{\"code\":200}}");
        server.start();
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        ConfigManager.setValue(local + "/app/upload/log", "Application", "ES_URL");
        ConfigManager.setValue(local, "Application", "TridentURL");
        ConfigManager.setValue(true, "Application", "FeatureSwitch", "ESEnable");
        ConfigManager.setValue(true, "Application", "trident_switch");

        CgLogger.initAnalytics();
        AppTestSupport.waitUntil("both uploads", () -> {
            SystemClock.sleep(10); // time passes, so the event log's flush delay runs out
            return !esPosts.isEmpty() && !tridentPosts.isEmpty();
        });

        JSONObject es = new JSONObject(esPosts.get(0)).getJSONArray("data").getJSONObject(0);
        assertEquals("app_launch", es.getString("action"));
        JSONArray events = new JSONObject(tridentPosts.get(0)).getJSONArray("events");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            names.add(events.getJSONObject(i).getJSONObject("event").getString("name"));
        }
        assertTrue(names.toString(), names.contains("app_launch"));
    }
}
