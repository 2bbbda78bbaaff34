package com.norsalix.game.colorfy.Layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video view of the guide pages (video_view_layout): plays a video with the platform's
 * VideoView.
 */
public class TextureVideoView extends VideoView {

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
