/*
 * Keeps listeners through weak references, so registering a listener does not keep it alive, and
 * calls onNotify on each one still reachable. addListener and removeListener prune null or cleared
 * references as they scan, and addListener ignores a listener already present by identity. The
 * list is a plain ArrayList with no locking. notifyListenersOnMainThread moves delivery onto the
 * main looper when called from another thread.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 观察者模式：
 * 1. 存放观察者
 * 2. 于发生变化时，通知所有 观察者
 */
public class WeakListenerList {
    /**
     * The weak reference list of listeners.
     */
    private List<WeakReference<Listener>> listeners = new ArrayList<>();

    /**
     * Adds a listener in weak reference.
     */
    public void addListener(Listener listener) {
        if (listener == null) {
            return;
        }

        // The duplicate test uses identity (==), not equals, and the same scan drops dead
        // references.
        for (Iterator<WeakReference<Listener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
            WeakReference<Listener> next = iterator.next();
            if (next == null) {
                iterator.remove();
                continue;
            }
            Listener nextObj = next.get();
            if (nextObj == null) {
                iterator.remove();
                continue;
            }

            if (nextObj == listener) {
                return;
            }
        }

        // The caller must keep a strong reference elsewhere. A listener passed in with no other
        // reference, such as an inline anonymous subclass, can be collected and will then silently
        // stop being notified.
        WeakReference<Listener> weakRef = new WeakReference<>(listener);
        listeners.add(weakRef);
    }

    public void removeListener(Listener listener) {
        for (Iterator<WeakReference<Listener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
            WeakReference<Listener> next = iterator.next();
            if (next == null) {
                iterator.remove();
                continue;
            }
            Listener nextObj = next.get();
            if (nextObj == null) {
                iterator.remove();
                continue;
            }

            // Only the first match is removed; since addListener rejects duplicates, there is at
            // most one.
            if (nextObj == listener) {
                iterator.remove();
                return;
            }
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void notifyListeners() {
        // Iterating over a copy lets a listener add or remove listeners inside onNotify without a
        // ConcurrentModificationException. Cleared references are skipped here but not removed.
        for (final WeakReference<Listener> listener : new ArrayList<>(listeners)) {
            if (listener == null) {
                continue;
            }
            final Listener listenerObj = listener.get();
            if (listenerObj == null) {
                continue;
            }

            listenerObj.onNotify();
        }
    }

    public void notifyListenersOnMainThread() {
        // On the main thread, delivery happens before this method returns. From any other thread
        // it is posted, so listeners run later against the list as it is then.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListeners();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners();
                }
            });
        }
    }

    public static abstract class Listener {
        public abstract void onNotify();
    }
}
