/*
 * Checks that analytics start-up sends app_launch to both the log server and the event server, and
 * that no upload error is logged. Both config URLs point at one local GameServer, which records
 * what reaches it in its events list. tearDown clears both values.
 */
package com.talsaria.analytics;

import static org.junit.Assert.assertNotEquals;
import android.os.SystemClock;

import com.norsalix.game.colorfy.AppTestSupport;
import com.tormerio.app.analytics.AppAnalytics;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.config.ConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class CgLoggerTest {
    private GameServer server;

    @After
    public void tearDown() {
        ConfigManager.setValue(null, "Application", "ES_URL");
        ConfigManager.setValue(null, "Application", "TridentURL");
        server.stop();
    }

    @Test
    public void appLaunchReachesTheLogServerAndTheEventServer() throws Exception {
        server = new GameServer(0, new File("src/main/assets/resource"));
        String local = "http://127.0.0.1:" + server.getPort();
        ConfigManager.setValue(local + "/app/upload/log", "Application", "ES_URL");
        ConfigManager.setValue(local, "Application", "TridentURL");

        CgLogger.initAnalytics();
        AppTestSupport.waitUntil("both uploads", () -> {
            SystemClock.sleep(10); // time passes, so the event log's flush delay runs out
            return server.events.contains("log app_launch") && server.events.contains("trident app_launch");
        });
        // CgLogger takes the log server's answer as success: it logs no upload error.
        Thread.sleep(200);
        AppTestSupport.idle();
        // The sleep and the idle first give the answer's handling time to run, so a missing
        // ES_log_error means none was logged, not that none was logged yet.
        for (AppAnalytics.Event event : AppAnalytics.getEvents()) {
            assertNotEquals("ES_log_error", event.name);
        }
    }
}
