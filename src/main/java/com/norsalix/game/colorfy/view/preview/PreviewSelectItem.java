/*
 * Base for preview menu tiles: the constructor inflates an icon-and-label layout and fills it from
 * the subclass's getIcon and getText.
 */
package com.norsalix.game.colorfy.view.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizedTextView;

public abstract class PreviewSelectItem extends FrameLayout {

    private ImageView iconView;
    private LocalizedTextView labelView;

    public PreviewSelectItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_preview_select, this);
        iconView = findViewById(R.id.ic);
        labelView = findViewById(R.id.tv);

        // These abstract calls run inside the superclass constructor, before subclass fields are
        // set, so overrides must not rely on their own instance fields.
        iconView.setImageResource(getIcon());
        labelView.setText(getText());
    }

    public abstract String getText();

    public abstract int getIcon();


}
