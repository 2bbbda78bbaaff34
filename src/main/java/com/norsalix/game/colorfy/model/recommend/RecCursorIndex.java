/*
 * Stores one integer read position per key in a single shared-preferences file, giving 0 for a key
 * never stored.
 */
package com.norsalix.game.colorfy.model.recommend;

import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

public enum RecCursorIndex {

    INSTANCE;
    private final String fileName = "rec_cursor_index_file";

    public int getIndex(String key) {
        return SharedPrefsUtil.getIntInPrefs(fileName, key, 0);
    }

    public void setIndex(String key, int index) {
        SharedPrefsUtil.putIntInPrefs(fileName, key, index);
    }
}
