/*
 * Upgrade named "FolderSync" with one counted task and a post task. The task deletes index files
 * under the picture resource root, and UpgradeHelper's task counter keeps it to a single run. The
 * post task runs on each build change: it copies the bundled assets into that root and imports the
 * copied paths into the picture database.
 */
package com.norsalix.game.colorfy.framework.upgrade;

import com.norsalix.game.colorfy.framework.sync.FolderSyncManager;
import com.norsalix.game.colorfy.model.PictureDbImporter;
import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;

import java.util.ArrayList;
import java.util.List;

public class FolderSyncUpgradeHelper extends UpgradeHelper {
    @Override
    protected List<Runnable> getUpgradeTasks() {
        List<Runnable> list = new ArrayList<>();
        list.add(new Runnable() {
            @Override
            public void run() {
                // Each run builds its own manager, so the task and the post task share no state.
                FolderSyncManager folderSyncManager = new FolderSyncManager();
                folderSyncManager.deleteIndexFiles(PicturePaths.getResourceRoot());
            }
        });
        return list;
    }

    @Override
    protected Runnable getPostTask() {
        return new Runnable() {
            @Override
            public void run() {
                FolderSyncManager folderSyncManager = new FolderSyncManager();
                // syncFolder copies the bundled assets under the resource root and returns the
                // copied paths, or null when nothing was copied; the import then gets an empty list.
                List<String> synced = folderSyncManager.syncFolder("file:///android_asset/resource/", PicturePaths.getResourceRoot(), null);
                PictureDbImporter.importPictures(true, synced != null ? synced : new ArrayList<String>());
            }
        };
    }

    @Override
    protected String getUpgradeName() {
        return "FolderSync";
    }
}
