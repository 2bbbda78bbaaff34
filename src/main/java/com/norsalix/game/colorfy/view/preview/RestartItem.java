/*
 * Supplies the preview menu's restart option: the restart icon drawable and a label from
 * LocalizationManager, both read once by PreviewSelectItem's constructor.
 */
package com.norsalix.game.colorfy.view.preview;

import android.content.Context;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizationManager;

public class RestartItem extends PreviewSelectItem {
    public RestartItem(Context context) {
        super(context);
    }

    @Override
    public String getText() {
        return LocalizationManager.getInstance().translate("100033", "Restart");
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_restart;
    }
}
