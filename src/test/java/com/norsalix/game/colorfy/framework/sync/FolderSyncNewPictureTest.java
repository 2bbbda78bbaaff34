/*
 * Serves an index that sets both CSV entries to "2" and lists one more picture, whose files are
 * copies of a bundled picture's files. The sync is then checked across two app starts. On the
 * first start exactly five files are fetched, and the new picture exists only in the cache's temp
 * folder. After startAgain it appears in the gallery list and its files are under the app's files
 * folder, with no further requests.
 */
package com.norsalix.game.colorfy.framework.sync;

import static com.norsalix.game.colorfy.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.art.color.number.coloring.book.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norsalix.game.colorfy.model.PictureStatus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The server adds a picture: the first start downloads and stages it, the next start shows it. */
@RunWith(RobolectricTestRunner.class)
public class FolderSyncNewPictureTest {
    /**
     * Created inside the test; stopping it in tearDown also clears the CGFolder_UER value its
     * constructor set.
     */
    private ResourceServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewPictureIsStagedThenShownAtTheNextStart() throws Exception {
        server = new ResourceServer();
        String id = "Fantasy_30.png";
        JSONObject index = new JSONObject(new String(ResourceServer.bundled("index.json"), "UTF-8"));
        // Both CSV versions are set to "2", and the five expected requests show the app fetching
        // both CSVs; the picture entry names its two files, each with "1".
        index.getJSONObject("Resource").getJSONObject("Config").put("picture.csv", "2").put("picture_refresh_main.csv", "2");
        index.getJSONObject("Resource").getJSONObject("Pictures").put(id,
                new JSONObject().put(id, "1").put(id + "i.png", "1"));
        server.put("index.json", index.toString().getBytes("UTF-8"));
        // The row is appended to the bundled CSV so the bundled pictures stay listed: 8 bundled
        // plus this one gives the 9 checked after the restart.
        server.put("Config/picture.csv", (new String(ResourceServer.bundled("Config/picture.csv"), "UTF-8")
                + id + ",Crown,TRUE,normal,100,1,50,1,Fantasy,1\n").getBytes("UTF-8"));
        server.put("Config/picture_refresh_main.csv", (new String(ResourceServer.bundled("Config/picture_refresh_main.csv"), "UTF-8")
                + id + "\n").getBytes("UTF-8"));
        server.put("Pictures/" + id + "/" + id, ResourceServer.bundled("Pictures/Fantasy_26.png/Fantasy_26.png"));
        server.put("Pictures/" + id + "/" + id + "i.png", ResourceServer.bundled("Pictures/Fantasy_26.png/Fantasy_26.pngi.png"));

        waitUntil("the resource sync", () -> !ResourceServer.syncResults().isEmpty());
        assertEquals("[succeed]", ResourceServer.syncResults().toString());
        // Five requests: index.json, the two CSVs and the two picture files.
        assertEquals(5, server.requests.size());
        assertTrue(new File(app().getCacheDir(), "temp/resource/Pictures/" + id + "/" + id).exists());
        // The picture is staged, not imported, so the repository does not know it until the next
        // start.
        assertNull(picture(id));

        startAgain();
        Activity main = launchToMain();
        waitForChildren(main, R.id.pic_recycler, 2);
        List<String> shown = new ArrayList<>();
        for (Object picture : ((BaseQuickAdapter) ((RecyclerView) main.findViewById(R.id.pic_recycler)).getAdapter()).getData()) {
            shown.add(((PictureStatus) picture).getPictureId());
        }
        assertTrue(shown.toString(), shown.contains(id));
        assertEquals(9, shown.size());
        assertTrue(new File(app().getFilesDir(), "resource/Pictures/" + id + "/" + id + "i.png").exists());
        // Still five: the second start fetches nothing from the server.
        assertEquals(5, server.requests.size());
    }
}
