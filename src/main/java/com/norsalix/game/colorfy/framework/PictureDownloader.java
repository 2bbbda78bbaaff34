package com.norsalix.game.colorfy.framework;

import com.norsalix.game.colorfy.framework.download.DownloadPool;
import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;
import com.tormerio.commons.config.ConfigManager;

import java.io.File;
import java.util.HashMap;

/**
 * Makes sure a picture's art pack and preview are in the resource folder, fetching the missing
 * ones from the resource server (Application/CGFolder_UER), then reports the art pack's path.
 * Must be started on a looper thread.
 */
public class PictureDownloader {

    public interface DownloadListener {
        /**
         * @param downloaded whether anything had to be fetched
         */
        void onFinished(String path, boolean downloaded);

        void onError(String pictureId);
    }

    private final String pictureId;
    private DownloadListener listener;
    private DownloadPool pool;

    public PictureDownloader(String pictureId, DownloadListener listener) {
        this.pictureId = pictureId;
        this.listener = listener;
    }

    public void startAll() {
        String folder = PicturePaths.getPicturesDir() + pictureId + "/";
        final String packPath = folder + pictureId;
        String previewPath = packPath + "i.png";
        final boolean missing = !new File(packPath).exists() || !new File(previewPath).exists();
        String baseUrl = ConfigManager.getString("https://config.example/resource/",
                new String[] { "Application", "CGFolder_UER" }) + "Pictures/" + pictureId + "/";
        HashMap<String, String> files = new HashMap<>();
        files.put(baseUrl + pictureId, packPath);
        files.put(baseUrl + pictureId + "i.png", previewPath);
        pool = new DownloadPool(files);
        pool.setListener(new DownloadPool.PoolListener() {
            @Override
            public void onFinished(boolean finished) {
                if (listener == null) {
                    return;
                }
                if (finished) {
                    listener.onFinished(packPath, missing);
                } else {
                    listener.onError(pictureId);
                }
            }
        });
        pool.startDownloads();
    }

    public void release() {
        listener = null;
        if (pool != null) {
            pool.cancelAll();
        }
    }
}
