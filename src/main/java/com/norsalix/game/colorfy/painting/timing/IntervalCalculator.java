/*
 * Chooses the playback frame: recommend when recommend × cycles is below initial (10 × 5 < 100
 * gives 10), otherwise 16, always with count 1.
 */
package com.norsalix.game.colorfy.painting.timing;

import com.norsalix.game.colorfy.painting.PaintingPlayer;

public class IntervalCalculator {

    public static PaintingPlayer.PlaybackFrame pickInterval(long recommend, long initial, int cycles) {
        if (recommend * cycles < initial) {
            return new PaintingPlayer.PlaybackFrame(recommend, 1);
        }
        return new PaintingPlayer.PlaybackFrame(16L, 1);
    }
}
