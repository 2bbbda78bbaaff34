/*
 * Turns where a picture was opened, and how it was obtained, into up to two Autopilot topic names,
 * then records completion or abandonment counts and times under each non-empty topic. Callers get
 * both topics with getTopicId and getTopicFor and pass them to a record method; an empty topic is
 * skipped, so a picture with neither records nothing.
 */
package com.norsalix.game.colorfy.framework.analytics;

import android.text.TextUtils;

import com.norsalix.game.colorfy.activities.navigation.Navigator.DrawSource;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.autopilot.TopicKeys;
import com.norsalix.game.colorfy.model.PictureStatus;

/**
 * Reports completed and abandoned pictures to the Autopilot topics of where the picture was
 * opened and of how it was obtained.
 */
public class PictureStatistics {

    /**
     * The topic of the screen the picture was opened from, or "" for screens without one.
     */
    public static String getTopicId(DrawSource source) {
        if (source == null) {
            return "";
        }
        switch (source.getSource()) {
            case COMPLETE_RECOMMEND:
                return TopicKeys.completeTopic;
            case REFRESH_MAIN:
            case GALLERY_ALL:
            case GALLERY_CATEGORY:
            case CAROUSEL_TODAY:
            case CAROUSEL_ALL_1:
            case CAROUSEL_ALL_2:
                // Six home-screen sources share one topic, so their reports are pooled.
                return TopicKeys.homepagePictureTopic;
            default:
                return "";
        }
    }

    /**
     * For pictures opened from the level list, the topic of how they were obtained; otherwise "".
     */
    public static String getTopicFor(PictureStatus.TriggerType type, DrawSource source) {
        // The acquisition topic applies only to the level list; from any other screen, or with a
        // null source or type, nothing is reported for it.
        if (source == null || source.getSource() != DrawSource.SourceType.LEVEL_MAIN || type == null) {
            return "";
        }
        switch (type) {
            case LEVEL_UP:
                return TopicKeys.levelUpTopic;
            case LOGIN:
                return TopicKeys.loginTopic;
            default:
                return "";
        }
    }

    public static void recordCompleteCount(String topicId, String topicFor) {
        recordCount("picture_complete", topicId, topicFor);
    }

    public static void recordAbandonCount(String topicId, String topicFor) {
        recordCount("picture_abandon", topicId, topicFor);
    }

    public static void recordCompleteTime(int seconds, String topicId, String topicFor) {
        recordTime("picture_complete_time", seconds, topicId, topicFor);
    }

    public static void recordAbandonTime(int seconds, String topicId, String topicFor) {
        recordTime("picture_abandon_time", seconds, topicId, topicFor);
    }

    private static void recordCount(String event, String... topics) {
        for (String topic : topics) {
            if (!TextUtils.isEmpty(topic)) {
                // Counts add up: one completion reported to topic-complete raises the stored
                // "topic-complete/picture_complete_count" by 1.
                AutopilotCache.getInstance().recordEvent(topic, event, 1, AutopilotCache.CachePolicy.LifeTime);
            }
        }
    }

    private static void recordTime(String key, int seconds, String... topics) {
        for (String topic : topics) {
            if (!TextUtils.isEmpty(topic)) {
                // Unlike counts, times overwrite: setDouble keeps only the latest seconds per
                // topic and key, not a sum.
                AutopilotCache.getInstance().setDouble(topic, key, seconds, AutopilotCache.CachePolicy.LifeTime);
            }
        }
    }
}
