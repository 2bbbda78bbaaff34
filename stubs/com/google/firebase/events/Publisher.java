// Stand-in for Firebase's events.Publisher (Firebase is not served): publishes events.
package com.google.firebase.events;

public interface Publisher {
    void publish(Event<?> event);
}
