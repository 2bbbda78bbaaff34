package com.tormerio.commons.events;

import com.tormerio.commons.params.EventParams;

/**
 * Stand-in for the maker's event observer (also seen as commons.event.EventObserver,
 * commons.events.EventListener, notification.NotificationObserver and commons.e.c).
 */
public interface EventObserver {
    void onReceive(String event, EventParams params);
}
