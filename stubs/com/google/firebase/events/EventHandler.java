// Stand-in for Firebase's events.EventHandler (Firebase is not served): receives a published event.
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
