/*
 * Shows a frame-animated bomb image centred on the last touch point and resized as the bomb tool
 * reports progress. setPenPiper watches tool changes, and when a Bomb tool is picked it gives that
 * tool frameListener. Each size report then reaches showFrame, which resizes and repositions the
 * image and restarts its frame animation. The image is built in init but added to the layout by a
 * runnable posted to the main-looper handler, so it joins the hierarchy only when that runnable
 * runs. touchX and touchY are shared with onTouchEvent, which keeps them current; release stops
 * the animator and drops pending posts.
 */
package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.art.color.number.coloring.book.R;
import com.talsaria.util.MessageHandler;
import com.talsaria.util.Observable;
import com.norsalix.game.colorfy.framework.dialog.ImageAnimator;
import com.norsalix.game.colorfy.painting.ToolPropsManager;
import com.norsalix.game.colorfy.painting.tool.BombTool;
import com.norsalix.game.colorfy.painting.tool.PaintTool;
import com.norsalix.game.colorfy.painting.tool.ToolType;

public class BombEffectView extends LinearLayout {

    private ImageView bombImage;
    private MessageHandler handler = new MessageHandler(Looper.getMainLooper());
    private float touchX;
    private float touchY;
    private Observable<PaintTool> penPiper;
    private int bombSize;
    private ImageAnimator frameAnimator;
    private BombTool.SizeListener frameListener = new BombTool.SizeListener() {
        @Override
        public void onSizeChanged(float percent) {
            showFrame(percent);
        }
    };

    public BombEffectView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The value from ToolPropsManager is capped at 8, so the image width never exceeds 8 *
        // percent * 2.5.
        bombSize = ToolPropsManager.getToolRefreshCount();
        if (bombSize > 8) {
            bombSize = 8;
        }
        restart();
    }

    public void restart() {
        createImage();
    }

    private void createImage() {
        bombImage = new ImageView(getContext());
        bombImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bombImage.setVisibility(View.INVISIBLE);

        // The animator plays the frame resource ids that getRes reads from the bomb_frame_anim
        // array over the hidden image.
        frameAnimator = new ImageAnimator(bombImage, getRes(), 25);

        // addView(child, -1, -1) appends the image with MATCH_PARENT width and height; showFrame
        // later overwrites both with the computed size.
        handler.post(new Runnable() {
            @Override
            public void run() {
                addView(bombImage, -1, -1);
            }
        });
    }

    public void showFrame(float percent) {
        if (bombImage == null) {
            createImage();
        }
        bombImage.setVisibility(VISIBLE);

        LayoutParams layoutParams = (LayoutParams) bombImage.getLayoutParams();

        // Width and height are equal, so the image stays square; for example bombSize 8 and
        // percent 0.5 give w = (int) 10.0 = 10 and radius 5.
        int w = (int) (bombSize * percent * 2.5);
        layoutParams.width = w;
        layoutParams.height = w;
        int radius = (int) (w / 2);
        // The left and top margins put the square's top-left corner one radius up and left of the
        // touch, so its centre falls on the touch; with touch (120, 80) and radius 5 the margins
        // are 115 and 75.
        layoutParams.setMargins((int) (touchX - radius), (int) (touchY - radius), 0, 0);

        bombImage.setLayoutParams(layoutParams);

        updateFrame();
    }

    private void updateFrame() {
        // The animator is stopped and started again on every size report.
        if (frameAnimator != null) {
            frameAnimator.stop();
            frameAnimator.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The coordinates are kept only for showFrame; the event is still passed to the
        // superclass, whose result is returned.
        touchX = event.getX();
        touchY = event.getY();

        return super.onTouchEvent(event);
    }

    public void release() {
        if (frameAnimator != null) {
            frameAnimator.stop();
        }
        // The handler is set to null after clearing it, so a second release skips this block.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private int[] getRes() {
        TypedArray typedArray = getResources().obtainTypedArray(R.array.bomb_frame_anim);
        final int length = typedArray.length();
        final int[] res = new int[length];
        for (int i = 0; i < length; i++) {
            // An entry that is not a resource reference yields -1 in the array.
            res[i] = typedArray.getResourceId(i, -1);
        }
        // The TypedArray must be recycled after reading; the ids have already been copied into
        // res.
        typedArray.recycle();
        return res;
    }

    public void setPenPiper(Observable<PaintTool> penPiper) {
        this.penPiper = penPiper;

        this.penPiper.setListener(new Observable.Listener<PaintTool>() {
            @Override
            public void onChanged(PaintTool tool) {
                // Only a tool whose type is Bomb is cast to BombTool and given frameListener;
                // other tool types are ignored.
                if (tool.getType() == ToolType.Bomb) {
                    BombTool bombTool = (BombTool) tool;
                    bombTool.setSizeListener(frameListener);
                }
            }
        });
    }

    /**
     * Tools that already hold frameListener keep it. Any Bomb tool picked after this call is given
     * a null listener instead.
     */
    public void clearListener() {
        frameListener = null;
    }
}
