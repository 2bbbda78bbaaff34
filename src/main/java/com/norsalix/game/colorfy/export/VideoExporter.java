/*
 * Runs one video export: it checks device support, writes the encoded video to the picture's video
 * path and reports the outcome. On an unsupported device it logs an analytics event with the
 * device name, shows a toast and reports failure without encoding. The callback always runs on the
 * main thread through a Handler, whatever thread run executes on, and is skipped when null.
 */
package com.norsalix.game.colorfy.export;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.model.PictureStatus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoExporter implements Runnable {

    private PictureStatus picture;
    private ExportCallback callback;

    public VideoExporter(PictureStatus picture, ExportCallback callback) {
        this.picture = picture;
        this.callback = callback;
    }

    @Override
    public void run() {
        export();
    }

    private void export() {
        if (!AppUtil.isDeviceSupported()) {
            Map<String, String> deviceName = new HashMap<>();
            deviceName.put("deviceName", AppUtil.getDeviceName());
            com.tormerio.app.analytics.AppAnalytics.logEvent("LibMediaUnsupported", deviceName);
            AppUtil.showToast("Your device does not support this", Toast.LENGTH_SHORT);

            notifyResult(false);
            return;
        }

        File file = FileUtils.ensureFile(PictureFiles.getVideoPath(picture.getPictureId()));

        VideoEncoder videoEncoder = new VideoEncoder(picture);
        // encode runs synchronously, so run occupies its thread for the whole encoding.
        boolean success = videoEncoder.encode(file);

        if (success) {
            notifyResult(true);
            // The media scan starts only after a successful encode, and after the success callback
            // has been posted.
            PictureFiles.scanFile(file);
        } else {
            notifyResult(false);
        }
    }

    private void notifyResult(final boolean success) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onExportFinished(PictureFiles.ExportType.Video, success);
                }
            });
        }
    }
}
