/*
 * Holds the export folder paths on external storage and starts image and video exports, each on a
 * new thread, reporting through an ExportCallback. scanFile makes a written file visible to the
 * media store.
 */
package com.norsalix.game.colorfy.export;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.tormerio.app.framework.AppContext;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.PictureStatus;

import java.io.File;

public class PictureFiles {
    public static final String baseDir = Environment.getExternalStorageDirectory() + "/PixelColoring/";
    public static final String videoDir = baseDir + "video/";
    public static final String imageDir = baseDir + "image/";


    public static String getVideoPath(String pid) {
        // Every "png" in the id is replaced, so "cat.png" becomes "cat.mp4".
        return videoDir + pid.replace("png", "mp4");
    }

    public static String getImagePath(String pid) {
        // On the ART runtime the id gets a .png suffix; otherwise the id is used unchanged as the
        // file name.
        if (AppUtil.isArtRuntime()) {
            return imageDir + pid + ".png";
        } else {
            return imageDir + pid;
        }
    }

    public static void exportVideo(PictureStatus ps, ExportCallback callback) {
        // When the picture or its paint data is null, nothing starts and the callback is never
        // called.
        if (ps != null && ps.getPaintData() != null) {
            VideoExporter exporter = new VideoExporter(ps, callback);
            new Thread(exporter).start();
        }
    }

    public static void exportImage(PictureStatus ps, ExportCallback callback) {
        // A null picture starts nothing and never calls the callback.
        if (ps != null) {
            ExportTask task = new ExportTask(ps, callback);
            new Thread(task).start();
        }
    }

    public static void scanFile(File downloadFile) {
        // From KitKat on, only this file is broadcast for scanning; older versions broadcast a
        // media-mounted event for the whole external storage. Both paths are followed by a direct
        // MediaScannerConnection scan whose completion is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(downloadFile);
            intent.setData(uri);
            AppContext.getContext().sendBroadcast(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            AppContext.getContext().sendBroadcast(intent);
        }
        MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{downloadFile.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * ExportTask reports every result as Bitmap.
     */
    public enum ExportType {
        Bitmap, Video
    }
}
