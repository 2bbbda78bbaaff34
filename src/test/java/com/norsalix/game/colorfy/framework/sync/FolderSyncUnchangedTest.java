/*
 * Runs two app starts against a server that holds the bundled index and picture CSV. Both syncs
 * should report no_need_update, the server should see only two index requests, a 200 and then a
 * 304, and no staging folder should be created.
 */
package com.norsalix.game.colorfy.framework.sync;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The server's index has the bundled values: only the index is fetched, the next time revalidated (304). */
@RunWith(RobolectricTestRunner.class)
public class FolderSyncUnchangedTest {
    private ResourceServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anUnchangedIndexDownloadsNothing() throws Exception {
        server = new ResourceServer();
        server.put("index.json", ResourceServer.bundled("index.json"));
        server.put("Config/picture.csv", ResourceServer.bundled("Config/picture.csv"));

        waitUntil("the resource sync", () -> !ResourceServer.syncResults().isEmpty());
        startAgain();
        // syncResults gathers the events of both starts here, so the wait is for a count of two.
        waitUntil("the second resource sync", () -> ResourceServer.syncResults().size() == 2);

        assertEquals("[no_need_update, no_need_update]", ResourceServer.syncResults().toString());
        assertEquals("[index.json 200, index.json 304]", server.requests.toString());
        assertFalse(new File(app().getCacheDir(), "temp/resource").exists());
    }
}
