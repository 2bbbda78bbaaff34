package com.norsalix.game.colorfy.framework.autopilot;

/**
 * Autopilot topics the app reports to, and the homepage event.
 */
public class TopicKeys {
    public static final String loginTopic = "topic-login";
    public static final String levelUpTopic = "topic-level-up";
    public static final String completeTopic = "topic-complete";
    public static final String homepagePictureTopic = "topic-homepage-picture";
    public static final String enterHomepageEvent = "enter_homepage";
}
