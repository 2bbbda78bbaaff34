/*
 * Holds the action string that names My Art update notifications.
 */
package com.norsalix.game.colorfy.model;

public class MyArtConstants {
    public static String MY_ART_UPDATE_ACTION = "my_art_update_notification";
}
