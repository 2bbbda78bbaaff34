package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image used as a button (My Art's settings button, fragment_my_arts.xml).
 */
public class ImageButtonView extends ImageView {

    public ImageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
