/*
 * Checks that WeakListenerList ignores a second add of the same listener and stops notifying it
 * once it is removed, using a listener subclass that counts its notifications.
 */
package com.norsalix.game.colorfy.framework.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WeakListenerListTest {
    static class Counter extends WeakListenerList.Listener {
        int count;

        @Override
        public void onNotify() {
            count++;
        }
    }

    @Test
    public void listenerAddedTwiceIsNotifiedOnceAndNotAfterRemoval() {
        WeakListenerList list = new WeakListenerList();
        Counter counter = new Counter();
        list.addListener(counter);
        list.addListener(counter);
        // One notify after two adds gives a count of 1, not 2.
        list.notifyListeners();
        assertEquals(1, counter.count);
        list.removeListener(counter);
        list.notifyListeners();
        assertEquals(1, counter.count);
    }
}
