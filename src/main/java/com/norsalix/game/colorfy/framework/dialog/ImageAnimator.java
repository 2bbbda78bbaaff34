/*
 * Plays a sequence of drawable resources once through in an ImageView, one frame per Handler tick,
 * then reports the end. The constructor shows the first frame and, on Honeycomb or later,
 * allocates a bitmap the size of that frame so later frames decode into it instead of into fresh
 * bitmaps. start queues one Runnable that reposts itself every frameDuration milliseconds. The
 * running and posted flags are shared between that Runnable, start and stop. The listener fires
 * when the animation is stopped, when the view has been reclaimed, or when the sequence wraps past
 * its last frame.
 */
package com.norsalix.game.colorfy.framework.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Bitmap animation
 */
public class ImageAnimator {
    private int[] frames;
    /**
     * -1 means nothing shown by the runnable yet; nextFrame increments before reading, so the
     * first tick shows index 0.
     */
    private int frameIndex;
    private int frameDuration;
    /**
     * When the view is reclaimed, get returns null and the runnable ends the animation.
     */
    private SoftReference<ImageView> imageRef;
    private boolean running;
    /**
     * True while a runnable is queued; start checks it so repeated calls do not queue a second
     * chain.
     */
    private boolean posted;
    /**
     * Set by nextFrame only on the call where the index wrapped back to 0.
     */
    private boolean looped;
    private Bitmap reusableBitmap = null;
    private BitmapFactory.Options decodeOptions;

    private AnimationEndListener endListener;

    /**
     * Binds to the constructing thread's Looper, so the constructor must run on a thread that has
     * one, such as the main thread.
     */
    private Handler handler = new Handler();

    public ImageAnimator(ImageView imageView, int[] frames, int fps) {
        this.frames = frames;
        frameIndex = -1;
        imageRef = new SoftReference<>(imageView);

        running = false;
        posted = false;

        // Passed unchanged to postDelayed, so it is read as milliseconds.
        frameDuration = fps;
        imageView.setImageResource(frames[0]);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The cast requires the first frame resource to produce a BitmapDrawable.
            Bitmap firstBm = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            reusableBitmap = Bitmap.createBitmap(firstBm.getWidth(),
                    firstBm.getHeight(),
                    firstBm.getConfig());
            decodeOptions = new BitmapFactory.Options();
            // Decoding into inBitmap needs a mutable target, which createBitmap returns; sample
            // size 1 keeps each frame at the full size of that target.
            decodeOptions.inBitmap = reusableBitmap;
            decodeOptions.inMutable = true;
            decodeOptions.inSampleSize = 1;
        }
    }

    /**
     * With 3 frames the index goes 0, 1, 2; the fourth call wraps to 0 and sets looped, which the
     * runnable treats as the end, so each frame shows once.
     */
    private int nextFrame() {
        frameIndex++;
        if (frameIndex >= frames.length) {
            frameIndex = 0;
            looped = true;
        } else
            looped = false;
        return frames[frameIndex];
    }

    public synchronized void start() {
        running = true;

        // A chain is already queued, so only running is refreshed.
        if (posted)
            return;

        Runnable action = new Runnable() {
            @Override
            public void run() {
                ImageView imageView = (ImageView) imageRef.get();
                // When stopped or when the view is gone, the chain ends here and the listener is
                // told.
                if (!running || imageView == null) {
                    posted = false;
                    if (endListener != null) {
                        endListener.onAnimationEnd();
                    }
                    return;
                }
                posted = true;
                // When the view is not shown, nothing is reposted and posted stays true.
                if (imageView.isShown()) {
                    int frame = nextFrame();
                    // Past the last frame: the index is reset so a later start replays from frame
                    // 0, and the wrapped frame is not drawn.
                    if (looped) {
                        posted = false;
                        frameIndex = -1;
                        if (endListener != null) {
                            endListener.onAnimationEnd();
                        }
                        return;
                    }
                    if (reusableBitmap != null) {
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapFactory.decodeResource(imageView.getResources(), frame, decodeOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // After a null decode the frame is loaded by resource id, and the shared
                        // bitmap is dropped, so every later frame also takes the resource-id path.
                        if (bitmap != null)
                            imageView.setImageBitmap(bitmap);
                        else {
                            imageView.setImageResource(frame);
                            reusableBitmap.recycle();
                            reusableBitmap = null;
                        }
                    } else
                        imageView.setImageResource(frame);
                    handler.postDelayed(this, frameDuration);
                }
            }
        };

        posted = true;
        handler.post(action);
    }

    public synchronized void stop() {
        running = false;
        posted = false;
        frameIndex = -1;
        // Clears every pending message on this handler; the listener is not called, since the
        // runnable never runs again.
        handler.removeCallbacksAndMessages(null);
    }

    public interface AnimationEndListener {
        void onAnimationEnd();
    }
}
