/*
 * Draws one white stroked circle that grows and fades out as a ripple. start resets both paints
 * and the radius, then posts a runnable that reads the centre from the layout params and sends a
 * message tagged with a new generation number. callback handles each message by growing the ring,
 * then schedules the next step 50 ms later until the paint is fully transparent. Because callback
 * acts only on the current generation, calling start again leaves any older loop to die out.
 */
package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talsaria.util.MessageHandler;
import com.norsalix.game.colorfy.framework.utils.AppUtil;

public class RippleView extends View {

    private final int mode = 0;

    private float centerX;
    private float centerY;
    private float radius;
    private float maxRadius;
    private float strokeStep = 0.f;
    private int generation = 0;

    private Paint innerPaint;
    private Paint outerPaint;
    private MessageHandler handler;

    public RippleView(Context context) {
        super(context);
        innerPaint = new Paint();
        outerPaint = new Paint();
        init();
    }

    private void init() {
        radius = 0;
        applyPaintStyle(innerPaint);
        applyPaintStyle(outerPaint);

        handler = new MessageHandler(callback);
    }

    private void applyPaintStyle(Paint paint) {
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);
        paint.setAlpha(204);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, innerPaint);
    }

    public void start() {
        applyPaintStyle(innerPaint);
        applyPaintStyle(outerPaint);

        radius = AppUtil.dpToPx(30f);
        maxRadius = AppUtil.dpToPx(30f);
        strokeStep = AppUtil.dpToPx(2f);
        // Each start bumps generation, so messages left over from an earlier start no longer match
        // in callback.
        final int gen = ++generation;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The centre is half of the layout param size, not the measured size, using
                // integer division; a width of 101 gives 50.
                centerX = getLayoutParams().width / 2;
                centerY = getLayoutParams().height / 2;

                handler.sendMessage(gen);
            }
        });
    }

    // Grows the ring and fades it out until it is fully transparent.
    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Messages from an older generation are consumed and dropped, which ends that loop.
            if (message.what == generation) {
                radius = advanceRipple(innerPaint, radius);
                invalidate();

                // The loop reschedules itself only while some alpha remains.
                if (innerPaint.getAlpha() != 0) {
                    handler.sendEmptyMessageDelayed(message.what, 50);
                }
            }
            return true;
        }
    };

    /**
     * Each step adds strokeStep to the radius, sets the stroke to 18% of the new radius and lowers
     * alpha by 20, dropping to 0 once it falls below 10. From alpha 204 that runs 184, 164 … 24,
     * 4, then 0 on the tenth step, about 500 ms at 50 ms per step.
     */
    private float advanceRipple(Paint paint, float radius) {
        radius += strokeStep;
        paint.setStrokeWidth(radius * 0.18f);
        int alpha = paint.getAlpha();
        alpha -= 20;
        if (alpha < 10) {
            alpha = 0;
        }
        paint.setAlpha(alpha);
        return radius;
    }
}
