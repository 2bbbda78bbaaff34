/*
 * Starts the app's screens with Intents: drawing by picture or by id, a preview whose buttons
 * depend on the picture's state, a full restart into MainActivity, the splash screen with an extra
 * flag, and the settings screen. DrawSource travels with drawing and preview launches as a
 * Serializable extra, so the target screen gets where the picture was opened from. A static flag
 * records that a restart was requested until a caller clears it.
 */
package com.norsalix.game.colorfy.activities.navigation;

import android.content.Context;
import android.content.Intent;

import com.norsalix.game.colorfy.activities.DrawingActivity;
import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.activities.RecordActivity;
import com.norsalix.game.colorfy.activities.SplashActivity;
import com.norsalix.game.colorfy.activities.settings.SettingsActivity;
import com.norsalix.game.colorfy.activities.preview.PreviewActivity;
import com.norsalix.game.colorfy.dialog.PreviewDialog;
import com.norsalix.game.colorfy.model.PictureStatus;

import java.io.Serializable;

public class Navigator {

    /**
     * Starts RecordActivity with the id and source under the same extra keys that openDrawing
     * uses.
     */
    public static void openDrawingById(Context context, String id, DrawSource drawSource) {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("PICTURE_ID", id);
        intent.putExtra("show_draw_source", drawSource);
        context.startActivity(intent);
    }

    public static void openDrawing(Context context, PictureStatus picture, DrawSource drawSource) {
        Intent intent = new Intent(context, DrawingActivity.class);
        intent.putExtra("PICTURE_ID", picture.getPictureId());
        intent.putExtra("show_draw_source", drawSource);
        context.startActivity(intent);
    }

    /**
     * Picks a screen from the picture's state: unstarted or started pictures open for drawing,
     * painting ones open the preview with play and detail, and finished ones open it with detail
     * and share. Coming from my art adds the repaint flag in both preview cases. Any other state
     * starts nothing.
     */
    public static void openByStatus(Context context, PictureStatus picture, DrawSource drawSource) {
        switch (picture.getState()) {
            case NOT_START:
            case START:
                Navigator.openDrawing(context, picture, drawSource);
                break;
            case PAINTING:
                if (drawSource.getSource() == DrawSource.SourceType.MY_ART_SOURCE) {
                    PreviewActivity.start(context, picture.getPictureId(), drawSource, PreviewDialog.FLAG_PLAY, PreviewDialog.FLAG_DETAIL, PreviewDialog.FLAG_REPAINT);
                    break;
                }
                PreviewActivity.start(context, picture.getPictureId(), drawSource, PreviewDialog.FLAG_PLAY, PreviewDialog.FLAG_DETAIL);
                break;
            case FINISHED:
                if (drawSource.getSource() == DrawSource.SourceType.MY_ART_SOURCE) {
                    PreviewActivity.start(context, picture.getPictureId(), drawSource, PreviewDialog.FLAG_DETAIL, PreviewDialog.FLAG_REPAINT, PreviewDialog.FLAG_SHARE);
                    break;
                }
                PreviewActivity.start(context, picture.getPictureId(), drawSource, PreviewDialog.FLAG_DETAIL, PreviewDialog.FLAG_SHARE);
                break;
            default:
                break;
        }
    }

    /**
     * Static, so it lasts for the life of the process; restartApp sets it and only clearRestart
     * resets it.
     */
    private static boolean restartPending = false;

    public static void restartApp(Context context) {
        restartPending = true;
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK finishes every activity in the task and makes
        // MainActivity its new root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static boolean isRestarting() {
        return restartPending;
    }

    public static void clearRestart() {
        restartPending = false;
    }

    public static void openSourceExtra(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("show_draw_source_extra", true);
        context.startActivity(intent);
    }

    public static void openGallery(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    /**
     * Serializable so it can go into Intent extras and Bundles, as openDrawing and
     * PreviewActivity.start put it.
     */
    public static class DrawSource implements Serializable {
        private SourceType source;
        private String sourceName;

        public DrawSource(SourceType source, String tabName) {
            this.source = source;
            this.sourceName = tabName;
        }

        public SourceType getSource() {
            return source;
        }

        /**
         * Builds the analytics label from the type alone; every current SourceType has a case
         * here.
         */
        public String getSourceName() {
            String giftStr = "";
            switch (source) {
                case MY_ART_SOURCE:
                    giftStr = "myArt";
                    break;
                case REFRESH_MAIN:
                    giftStr = "refresh_main";
                    break;
                case DAILY_CHANGE:
                    giftStr = "daily_change";
                    break;
                case LEVEL_MAIN:
                    giftStr = "level_main";
                    break;
                case LEVEL_DAILY_CHALLENGE:
                    giftStr = "level_daily_challenge";
                    break;
                case EMPTY:
                    giftStr = "empty";
                    break;
                case COMPLETE_RECOMMEND:
                    giftStr="complete_recommend";
                    break;
                case GALLERY_ALL:
                    giftStr="gallery_all";
                    break;
                case GALLERY_CATEGORY:
                    giftStr="gallery_category";
                    break;
                case CAROUSEL_TODAY:
                    giftStr="carousel_today";
                    break;
                case CAROUSEL_ALL_1:
                    giftStr="carousel_all1";
                    break;
                case CAROUSEL_ALL_2:
                    giftStr="carousel_all2";
                    break;


            }
            return giftStr;
        }


        /**
         * A value added here also needs a case in getSourceName, or its label comes out as an
         * empty string.
         */
        public enum SourceType {
            EMPTY,
            MY_ART_SOURCE,
            REFRESH_MAIN,
            DAILY_CHANGE,
            LEVEL_DAILY_CHALLENGE,
            LEVEL_MAIN,
            COMPLETE_RECOMMEND,
            GALLERY_ALL,
            GALLERY_CATEGORY,
            CAROUSEL_TODAY,
            CAROUSEL_ALL_1,
            CAROUSEL_ALL_2
        }

    }

}
