/*
 * Shows up to three recommended pictures in three item views and forwards taps on its button to an
 * ActionListener. getRecommendData picks three pictures on the repository's background thread. It
 * then binds them on the main thread unless release() has been called, and records the shown count
 * in the autopilot cache. Binding logs a picture event with source "complete_recommend" for each
 * filled slot, then logs the whole list.
 */
package com.norsalix.game.colorfy.activities.level;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.art.color.number.coloring.book.R;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.autopilot.TopicKeys;
import com.norsalix.game.colorfy.framework.level.UserLevel;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureRepository;
import com.norsalix.game.colorfy.model.recommend.PictureRecommender;
import com.norsalix.game.colorfy.stats.GameStats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendView extends LinearLayout implements View.OnClickListener {
    public interface ActionListener {
        void onAction();
    }

    private CompleteRecommendItemView firstItemView;
    private CompleteRecommendItemView secondItemView;
    private CompleteRecommendItemView thirdItemView;
    private CompleteRecommendItemView.OnRecommendClickListener itemClickListener;
    private ActionListener actionListener;
    /**
     * Makes the action listener fire only on the first button tap.
     */
    private boolean clicked = false;
    /**
     * The posted binding step checks this, so a result arriving after release() leaves the views
     * untouched.
     */
    private boolean released = false;

    public void release() {
        released = true;
    }

    // Loads the recommendations in the background and binds them on the main thread
    private void getRecommendData() {
        PictureRepository pictureManager = PictureManagerAccess.getPictureManager();
        pictureManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                // setRecommendViewData copes with a list shorter than three or holding null
                // entries.
                final List<PictureStatus> pictures = PictureRecommender.getRecommendedPictures(3);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            setRecommendViewData(pictures);
                            // Records the size of the returned list, counting any null entries
                            // that bound no view.
                            AutopilotCache.getInstance().recordEvent(TopicKeys.completeTopic, "picture_show",
                                pictures.size(), AutopilotCache.CachePolicy.LifeTime);
                        }
                    }
                });
            }
        });
    }

    private boolean getUnlockLevelSwitch() {
        // True once the user level reaches the configured unlock level; with a threshold of 3,
        // levels 3 and up pass.
        return UserLevel.Instance.getUserLevel()
                >= ConfigManager.getInt(3, new String[]{"Application", "complete_recommend_unlock_level"});
    }

    private void setRecommendViewData(List<PictureStatus> pictures) {
        // Each slot is filled independently by index, so a null second entry still lets the third
        // bind.
        if(pictures.size() > 0 && pictures.get(0) != null) {
            PictureStatus pictureData = pictures.get(0);
            firstItemView.setData(pictureData, itemClickListener);
            trackRecommendClick(pictureData.getPictureId());
        }
        if(pictures.size() > 1 && pictures.get(1) != null) {
            PictureStatus pictureData = pictures.get(1);
            secondItemView.setData(pictureData, itemClickListener);
            trackRecommendClick(pictureData.getPictureId());
        }

        if(pictures.size() > 2 && pictures.get(2) != null) {
            PictureStatus pictureData = pictures.get(2);
            thirdItemView.setData(pictureData, itemClickListener);
            trackRecommendClick(pictureData.getPictureId());
        }
        // The list-level logs run even when the list is empty.
        EventLogger.logCompleteRecommend(pictures);
        EventLogger.logTopicEvent("compl_recom_show");
    }

    private void trackRecommendClick(String id) {
        // Counted the same way LevelFragment counts a picture shown on the levels page; only the
        // source value differs.
        GameStats.incrementPictureCount();
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("source", "complete_recommend");
        GameStats.addEvent(params);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn) {
            if (actionListener != null && !clicked) {
                actionListener.onAction();
            }
            // Set even when no listener is attached, so a listener added after a tap never fires
            // from the button.
            clicked = true;
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    protected RecommendView() {
        super(null);
    }

}
