package com.norsalix.game.colorfy.framework.sync;

import com.norsalix.game.colorfy.AppTestSupport;
import com.tormerio.app.analytics.AppAnalytics;
import com.tormerio.commons.config.ConfigManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.GameServer;

/**
 * The game's server stand-in on a free port, serving a folder of the test's own, where config
 * Application/CGFolder_UER points for the resource sync.
 */
final class ResourceServer {
    /** The paths asked for, in order, each with its status ("index.json 304"). */
    final List<String> requests;
    private final File folder;
    private final GameServer server;

    ResourceServer() throws IOException {
        folder = Files.createTempDirectory("resource").toFile();
        server = new GameServer(0, folder);
        requests = server.requests;
        ConfigManager.setValue("http://127.0.0.1:" + server.getPort() + "/resource/", "Application", "CGFolder_UER");
    }

    /** Puts a file in the served folder. */
    void put(String path, byte[] data) throws IOException {
        FileUtils.writeByteArrayToFile(new File(folder, path), data);
    }

    void stop() {
        ConfigManager.setValue(null, "Application", "CGFolder_UER");
        server.stop();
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
