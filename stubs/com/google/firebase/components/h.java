// Stand-in for the Firebase component runtime's delivery task of the event bus (components/g),
// under the obfuscated name g calls: runs the subscribed handler on the event.
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;
import java.util.concurrent.Executor;

final class h implements Runnable {
    private final Map.Entry<EventHandler<Object>, Executor> entry;
    private final Event<?> event;

    private h(Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
        this.entry = entry;
        this.event = event;
    }

    static Runnable a(Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
        return new h(entry, event);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        entry.getKey().handle((Event<Object>) event);
    }
}
