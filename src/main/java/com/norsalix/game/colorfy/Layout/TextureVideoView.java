package com.norsalix.game.colorfy.Layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A guide video's view (video_view_layout.xml): the platform VideoView.
 */
public class TextureVideoView extends VideoView {

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
