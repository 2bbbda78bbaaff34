package com.norsalix.game.colorfy;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.net.BindException;
import java.net.URL;
import java.nio.file.Files;

import server.GameServer;

/**
 * Brings the game's server stand-in up before a test JVM creates the app, which reaches it from its
 * first moment (the start's log upload): on the port of the shipped settings' Application/CGFolder_UER,
 * serving the bundled resource folder, unless it is already up. Surefire adds it to each test run.
 */
public class GameServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        JsonObject config = new JsonParser().parse(new String(Files.readAllBytes(new File("src/main/assets/config.json").toPath()),
                "UTF-8")).getAsJsonObject().getAsJsonObject("Application");
        try {
            new GameServer(new URL(config.get("CGFolder_UER").getAsString()).getPort(), new File("src/main/assets/resource"));
        } catch (BindException e) {
            // already up
        }
    }
}
