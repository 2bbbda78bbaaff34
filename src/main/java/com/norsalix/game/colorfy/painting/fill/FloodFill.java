/*
 * Holds one fill's seed point and colour, with the colour split into red, green and blue channel
 * values. It also holds a main-looper message handler that sets `active` to false when message 1
 * arrives.
 */
package com.norsalix.game.colorfy.painting.fill;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talsaria.util.MessageHandler;

public class FloodFill {
    private boolean autoStart = false;
    private boolean pending = false;
    private boolean active = true;
    private Point seedPoint;
    private MessageHandler messenger;
    private int fillColor;
    private int delayMs;
    private int red;
    private int blue;
    private int green;
    private double scale = 1;

    public FloodFill(Point seedPoint, int fillColor) {
        init(seedPoint, fillColor);
    }

    public Point getSeedPoint() {
        return seedPoint;
    }

    public int getFillColor() {
        return fillColor;
    }

    /**
     * The channels are taken once here, so they always match the colour passed in. Nothing in this
     * class changes `fillColor` afterwards.
     */
    private void init(Point seedPoint, int fillColor) {
        this.seedPoint = seedPoint;
        this.fillColor = fillColor;
        this.red = Color.red(this.fillColor);
        this.green = Color.green(this.fillColor);
        this.blue = Color.blue(this.fillColor);

        this.messenger = new MessageHandler(Looper.getMainLooper(),
                new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1:
                                active = false;
                                break;
                        }
                        return true;
                    }
                });
        // `pending` copies `autoStart`. Only when it is set does message 1 get posted after
        // `delayMs` and clear `active` on the main thread. With `autoStart` at its initial false,
        // nothing is posted.
        pending = autoStart;
        if (autoStart)
            messenger.sendEmptyMessageDelayed(1, delayMs);
    }
}
