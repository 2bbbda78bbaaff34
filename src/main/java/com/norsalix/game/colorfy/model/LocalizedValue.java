/*
 * Pairs a resource id with display text, translating the text through LocalizationManager only
 * when AppUtil.isArtRuntime() is true and keeping it as given otherwise.
 */
package com.norsalix.game.colorfy.model;

import com.talsaria.localization.LocalizationManager;
import com.norsalix.game.colorfy.framework.utils.AppUtil;

public class LocalizedValue {
    public int resourceId;
    public String text;

    public LocalizedValue(int resourceId, String text) {
        this.resourceId = resourceId;
        if (AppUtil.isArtRuntime()) {
            this.text = LocalizationManager.getInstance().translate(text, "");
        } else {
            this.text = text;
        }
    }
}
