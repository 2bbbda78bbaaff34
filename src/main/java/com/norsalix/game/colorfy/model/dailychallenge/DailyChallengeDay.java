/*
 * Holds one challenge date and its pictures; building it stamps every given PictureStatus with
 * that date as its start time.
 */
package com.norsalix.game.colorfy.model.dailychallenge;

import com.norsalix.game.colorfy.model.PictureStatus;

import java.util.List;

public class DailyChallengeDay {
    private long dateMillis;
    private List<PictureStatus> pictures;

    public DailyChallengeDay(long dateMillis, List<PictureStatus> pictures) {
        this.dateMillis = dateMillis;
        this.pictures = pictures;
        for (PictureStatus picture : pictures) {
            picture.setStartTime(dateMillis);
        }
    }

    public long getDateMillis() {
        return dateMillis;
    }

    public List<PictureStatus> getPictures() {
        return pictures;
    }
}
