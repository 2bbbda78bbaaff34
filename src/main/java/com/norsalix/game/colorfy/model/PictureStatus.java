/*
 * Declares what callers can read and change about one picture: identity and URLs, lock and
 * progress, red-dot and My Art flags, timing, palette setup, and the paint engines for painted and
 * original data. Its enums name the display states reported to StateListener and the trigger type
 * a picture is tagged with. The trigger type converts to and from plain strings through getValue
 * and fromValue. The PictureEntry used here is the picturedata.data class, not the one in this
 * package.
 */
package com.norsalix.game.colorfy.model;

import android.content.Context;

import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;

public interface PictureStatus {
    /**
     * Only Finished is not in upper case, so name-based lookups must match that spelling exactly.
     */
    enum PictureState {
        NOT_START,
        START,
        PAINTING,
        Finished,
        UNLOCK,
        MY_ART,
        USER_PAINT_PICTURE,
        RED_DOT,
        DAILY_RED_DOT,
        TODAY_UPDATE_ITEM,
        OBTAIN;
    }

    enum TriggerType {
        DAILY_CHALLENGE("daily_challenge"),
        LEVEL_UP("level_up"),
        LOGIN("login"),
        COMPLETE("complete"),
        CONFIG("config"),
        NULL("null");

        /**
         * Set once by the constructor; fromValue maps these strings back to constants.
         */
        String value;

        public String getValue() {
            return value;
        }

        TriggerType(String value) {
            this.value = value;
        }

        /**
         * Maps the five named values; unknown strings give NULL.
         * A null value throws NullPointerException.
         */
        public static TriggerType fromValue(String value) {
            switch(value) {
                case "daily_challenge":
                    return DAILY_CHALLENGE;
                case "level_up":
                    return LEVEL_UP;
                case "login":
                    return LOGIN;
                case "complete":
                    return COMPLETE;
                case "config":
                    return CONFIG;
                // The string "null" also falls to this default and yields NULL, so getValue and
                // fromValue round-trip for all six constants.
                default:
                    return NULL;
            }
        }
    }

    /**
     * Passed to setPalette and updatePalette to receive state changes.
     */
    interface StateListener {
        void onStateChanged(PictureState status);
    }

    /**
     * Paint state uses PictureEntry.PaintStatus; within this interface PictureState appears only
     * in StateListener callbacks.
     */
    void setState(PictureEntry.PaintStatus status);
    PictureEntry.PaintStatus getState();

    String getPictureId();

    String getPictureUrl();

    String getPictureThumb();

    String getPictureName();

    boolean isLocked();

    boolean isStarted();

    boolean isDailyRedDot();

    boolean isPainting();

    int getTotalCount();

    void setProgress(int progress);

    void setPath(String path);

    void setPictureId(String pictureId);

    void setPictureType(TriggerType type);

    void setUnlocked(boolean unlocked);

    void setFinished(boolean finished);

    long getUnlockTime();

    void setStartTime(long startTime);

    int getOrder();

    String getDescription();

    long getCreateTime();

    void setTodayUpdate(boolean todayUpdate);

    boolean isNew();

    boolean isMyArt();

    void setMyArt(boolean myArt);

    boolean isUserPaint();

    int getUnlockCount();

    boolean hasRedDot();

    void setRedDot(boolean redDot);

    boolean isObtained();

    void setDailyRedDot(boolean isDailyRedDot);

    int getPaintCount();

    String getCategory();

    void setPalette(StateListener listener, Context context);

    void updatePalette(StateListener listener, Context context);

    PictureEngine getPaintData();

    PictureEngine getOriginalData();

    TriggerType getPictureType();

    long getLastPaintTime();
    void resetProgress();
}
