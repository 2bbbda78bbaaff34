/*
 * Static create entry point keyed by a category and subcategory; as written it returns null for
 * every pair of arguments.
 */
package com.norsalix.game.colorfy.dialog;

public class DialogFactory {

    public static BaseDialog create(int category, int subCategory) {
        return null;

    }

}
