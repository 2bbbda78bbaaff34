package com.tormerio.commons.events;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.params.EventParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's event bus (also seen as commons.event.EventManager,
 * notification.NotificationCenter and commons.e.a_2): one bus for the whole app. An event posted
 * from any thread reaches every observer of its name on the main thread; a post made on the main
 * thread is delivered before post returns.
 */
public class EventManager {

    private static final Map<String, List<EventObserver>> observers = new HashMap<>();

    public static synchronized void addObserver(String event, EventObserver observer) {
        List<EventObserver> list = observers.get(event);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(event, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public static synchronized void removeObserver(String event, EventObserver observer) {
        List<EventObserver> list = observers.get(event);
        if (list != null) {
            list.remove(observer);
        }
    }

    /** Removes the observer from every event. */
    public static synchronized void removeObserver(EventObserver observer) {
        for (List<EventObserver> list : observers.values()) {
            list.remove(observer);
        }
    }

    public static void post(String event) {
        post(event, null);
    }

    public static void post(final String event, final EventParams params) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, params);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(event, params);
            }
        });
    }

    private static void deliver(String event, EventParams params) {
        List<EventObserver> targets;
        synchronized (EventManager.class) {
            List<EventObserver> list = observers.get(event);
            if (list == null) {
                return;
            }
            // A copy, so observers may add or remove observers while being called.
            targets = new ArrayList<>(list);
        }
        for (EventObserver observer : targets) {
            observer.onReceive(event, params);
        }
    }
}
