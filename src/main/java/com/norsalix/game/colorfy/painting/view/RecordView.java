/*
 * Hosts a ColoringView into which a PaintingPlayer renders a picture's playback. A white mask
 * covers the view until the first frame is drawn, and a thumbnail is shown once playback
 * completes. setID or setPictureData creates the player, so one of them must run before resume,
 * pause, setInitFinished, setRecordCompleteListener, hideAfterDelay or release. Touches are
 * intercepted, so the children never receive them.
 */
package com.norsalix.game.colorfy.painting.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.dialog.PictureDisplayHelper;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.painting.PaintingPlayer;

public class RecordView extends LinearLayout {

    private PaintingPlayer renderer;
    private ColoringView coloringView;
    private Context context;
    private ImageView maskView;
    private ImageView thumbnailView;
    private PictureStatus pictureInfo;

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.art_record_view, this);
        coloringView = (ColoringView) findViewById(R.id.gl_coloring_view);
        coloringView.setListener(coloringListener);
        maskView = (ImageView) findViewById(R.id.iv_white_mask);
        thumbnailView = (ImageView) findViewById(R.id.iv);
        thumbnailView.setVisibility(INVISIBLE);
    }

    /**
     * Removes the mask only when the coloring view reports its first draw, so the surface stays
     * covered until then.
     */
    private ColoringView.FirstDrawListener coloringListener = new ColoringView.FirstDrawListener() {
        @Override
        public void onFirstDraw() {
            maskView.setVisibility(View.GONE);
        }
    };

    /**
     * Each call builds a new player and hands it to the coloring view; the activity is passed only
     * when the context is an Activity.
     */
    public void setID(String pictureID) {
        renderer = new PaintingPlayer(context, pictureID);
        renderer.setView(coloringView);
        if (context instanceof Activity) {
            renderer.setActivity((Activity) context);
        }
        coloringView.setPixelRender(renderer);
    }

    public void resume() {
        renderer.onResume();
    }

    public void pause() {
        renderer.onPause();
    }

    public void setInitFinished(boolean z) {
        renderer.setVisible(z);
    }

    /**
     * pictureInfo is loaded before the player is created, so the completion listener can show the
     * picture as a thumbnail.
     */
    public void setPictureData(String pictureID) {
        pictureInfo = PictureManagerAccess.getPictureManager().getPicture(pictureID);
        setID(pictureID);
    }

    /**
     * Wraps the caller's listener. The first completion loads the thumbnail and sets a margin of
     * 10% of its parent's width on every side; a 500px parent gives 50px. Later completions find a
     * drawable already present and only show it again.
     */
    public void setRecordCompleteListener(final RecordCompleteListener listener) {
        renderer.setRecordCompleteListener(new RecordCompleteListener() {
            @Override
            public void onRecordComplete() {
                listener.onRecordComplete();
                if (thumbnailView.getDrawable() == null) {
                    PictureDisplayHelper.showPicture(pictureInfo, context, (ScaledImageView) thumbnailView, null);
                    int padding = (int) (((View) thumbnailView.getParent()).getWidth() * 0.1f);
                    MarginLayoutParams params = (MarginLayoutParams) thumbnailView.getLayoutParams();
                    params.bottomMargin = padding;
                    params.rightMargin = padding;
                    params.leftMargin = padding;
                    params.topMargin = padding;
                }
                thumbnailView.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Passes 800L to beginPlayback and hides the thumbnail until the next completion shows it
     * again.
     */
    public void hideAfterDelay() {
        renderer.beginPlayback(800L);
        thumbnailView.setVisibility(INVISIBLE);
    }

    public void release() {
        renderer.stopPlayback();
    }

    public void clearListener() {
        if (renderer != null) {
            renderer.setRecordCompleteListener((RecordCompleteListener) null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Always returns true, so child views never get touch events.
        return true;
    }

    public interface RecordCompleteListener {
        void onRecordComplete();
    }
}
