/*
 * Runs an action repeatedly on a Handler: start posts it at once, and each run reschedules itself
 * delayMillis later until stop removes the pending post.
 */
package com.norsalix.game.colorfy.painting.timing;

import android.os.Handler;

public class RepeatingTask {

    private Handler handler;
    private Runnable task;
    private boolean running;

    public RepeatingTask(Handler h) {
        this.handler = h;
    }

    public void start(final Runnable action, final long delayMillis) {
        // A second start while running is ignored, even with a different action or delay.
        if (running) {
            return;
        }

        this.running = true;
        this.task = new Runnable() {
            @Override
            public void run() {
                // Reposting before the action runs means the gap is measured from the start of
                // each run, not from its end.
                handler.postDelayed(this, delayMillis);
                action.run();
            }
        };
        handler.post(this.task);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(this.task);
    }
}
