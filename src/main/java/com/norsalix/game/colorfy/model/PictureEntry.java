/*
 * Bundles a picture's status with its id, title, URL and draw source. All five are set in the
 * constructor and only read afterwards, because the class has no setters.
 */
package com.norsalix.game.colorfy.model;

import com.norsalix.game.colorfy.activities.navigation.Navigator;

public class PictureEntry {
    private String id;
    private String title;
    private String url;

    private Navigator.DrawSource source;

    public PictureEntry(PictureStatus target, String id, String title, String url, Navigator.DrawSource source) {
        this.target = target;
        this.id = id;
        this.title = title;
        this.url = url;
        this.source = source;
    }

    public PictureStatus getTarget() {
        return target;
    }

    /**
     * Declared among the getters, but assigned in the constructor like the other fields.
     */
    private PictureStatus target;
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public Navigator.DrawSource getSource() {
        return source;
    }
}
