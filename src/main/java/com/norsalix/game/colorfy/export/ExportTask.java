/*
 * Renders a picture's saved PNG into a new PNG in the image export folder, then reports the
 * outcome on the main thread and asks the media scanner to index the file. run picks one of two
 * renderings by runtime: a 1024-pixel-wide scaled copy on white, or a screen-width square that
 * layers the paint data thumbnail beneath the PNG. Any failure, including a missing source file,
 * is reported as false. PictureFiles.exportImage starts it on its own thread.
 */
package com.norsalix.game.colorfy.export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.model.PictureStatus;

import java.io.File;
import java.io.FileOutputStream;

public class ExportTask implements Runnable {
    private PictureStatus picture;
    private ExportCallback callback;

    public ExportTask(PictureStatus ps, ExportCallback callback) {
        picture = ps;
        this.callback = callback;
    }

    public void run() {
        if (AppUtil.isArtRuntime()) {
            exportScaled();
        } else {
            exportFull();
        }
    }

    /**
     * Scale keeps the aspect ratio and makes the output 1024 wide: a 2048x1536 source gives scale
     * 0.5 and a 1024x768 result. The canvas is scaled by the same factor, so the identity matrix
     * draws the whole source. A file that fails to decode throws inside the try and reports false.
     */
    private void exportScaled() {
        File png = new File(picture.getPictureUrl());

        if (png.exists()) {
            try {
                Bitmap pngBitmap = BitmapFactory.decodeFile(png.getAbsolutePath());
                float scale = 1024.0F / pngBitmap.getWidth();
                Bitmap result = Bitmap.createBitmap((int) (pngBitmap.getWidth() * scale), (int) (pngBitmap.getHeight() * scale), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                Matrix matrix = new Matrix();

                Canvas canvas = new Canvas(result);
                canvas.scale(scale, scale);
                // White is filled first so that transparent areas of the PNG come out white in the
                // export.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(pngBitmap, matrix, paint);

                File resultFile = FileUtils.ensureFile(PictureFiles.getImagePath(picture.getPictureId()));
                FileOutputStream fos = new FileOutputStream(resultFile);
                try {
                    result.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }

                // Success is posted before the scan, so the callback does not wait for indexing.
                notifyCallback(true);

                PictureFiles.scanFile(resultFile);
            } catch (Exception e) {
                e.printStackTrace();
                notifyCallback(false);
            }
        } else {
            notifyCallback(false);
        }
    }

    private void exportFull() {
        File png = new File(picture.getPictureUrl());

        if (png.exists()) {
            try {
                Bitmap jpegBitmap = picture.getPaintData().getThumbnail();
                Bitmap pngBitmap = BitmapFactory.decodeFile(png.getAbsolutePath());
                Bitmap result = Bitmap.createBitmap(AppUtil.getScreenWidth(), AppUtil.getScreenWidth(), Bitmap.Config.ARGB_8888);

                Paint paint = new Paint();
                Matrix matrix = new Matrix();

                Canvas canvas = new Canvas(result);
                // The thumbnail is stretched to fill the square result: with a 1080-pixel screen
                // and a 540x540 thumbnail, both axes scale by 2. The PNG is then drawn on top with
                // the same canvas transform.
                canvas.scale(result.getWidth() * 1.0F / jpegBitmap.getWidth(), result.getWidth() * 1.0F / jpegBitmap.getHeight());
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(jpegBitmap, matrix, paint);
                canvas.drawBitmap(pngBitmap, matrix, paint);

                File resultFile = FileUtils.ensureFile(PictureFiles.getImagePath(picture.getPictureId()));
                FileOutputStream fos = new FileOutputStream(resultFile);
                try {
                    result.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }

                notifyCallback(true);

                PictureFiles.scanFile(resultFile);
            } catch (Exception e) {
                e.printStackTrace();
                notifyCallback(false);
            }
        } else {
            notifyCallback(false);
        }
    }

    /**
     * Does nothing without a callback. Otherwise it posts to the main looper so the callback runs
     * on the UI thread, always tagged as a Bitmap export.
     */
    private void notifyCallback(final boolean succeed) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onExportFinished(PictureFiles.ExportType.Bitmap, succeed);
                }
            });
        }
    }


}
