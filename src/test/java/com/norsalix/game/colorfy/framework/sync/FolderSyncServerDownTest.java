/*
 * Points the resource sync at a port nothing listens on and checks the failure path. The expected
 * results are one "fail" sync result, the 8 bundled pictures in the gallery list, and no staging
 * folder under the cache. tearDown clears the config value so later tests do not inherit the
 * unreachable address.
 */
package com.norsalix.game.colorfy.framework.sync;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.art.color.number.coloring.book.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormerio.commons.config.ConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

/** The resource server can't be reached: the sync logs its failure and the bundled pictures stay. */
@RunWith(RobolectricTestRunner.class)
public class FolderSyncServerDownTest {

    @After
    public void tearDown() {
        ConfigManager.setValue(null, "Application", "CGFolder_UER");
    }

    @Test
    public void anUnreachableServerLeavesTheBundledPictures() throws Exception {
        int closedPort;
        // Port 0 lets the system choose a free port; closing the socket at the end of the try
        // block leaves that port without a listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        ConfigManager.setValue("http://127.0.0.1:" + closedPort + "/resource/", "Application", "CGFolder_UER");

        Activity main = launchToMain();
        waitUntil("the resource sync", () -> !ResourceServer.syncResults().isEmpty());
        assertEquals("[fail]", ResourceServer.syncResults().toString());

        waitForChildren(main, R.id.pic_recycler, 2);
        assertEquals(8, ((BaseQuickAdapter) ((RecyclerView) main.findViewById(R.id.pic_recycler)).getAdapter()).getData().size());
        assertFalse(new File(app().getCacheDir(), "temp/resource").exists());
    }
}
