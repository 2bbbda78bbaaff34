package com.google.firebase.components;

import com.google.android.gms.common.internal.o;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/** Publishes events to the handlers subscribed for their type. */
class g implements Publisher, Subscriber {
  /**
   * Maps each event type to its handlers and their executors. The outer map is guarded by this.
   * The inner maps are concurrent because publish iterates them outside the lock.
   */
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap<>();
  // This queue holds events published before a() is called; it is null afterwards.
  private Queue<Event<?>> b = new ArrayDeque<>();
  private final Executor c;

  g(Executor defaultExecutor) {
    this.c = defaultExecutor;
  }

  /** {@inheritDoc} */
  @Override
  public void publish(Event<?> event) {
    o.a(event);
    // Checked under the same lock as a(), so each event is either queued before the drain or
    // delivered after it, never lost.
    synchronized (this) {
      if (b != null) {
        b.add(event);
        return;
      }
    }

    // Delivery runs outside the lock, so executors do not hold up subscribe or other publishers.
    for (Map.Entry<EventHandler<Object>, Executor> entry : a(event)) {
      Executor executor = entry.getValue();
      // Lookup matches the event's exact type, so a handler subscribed only for a supertype is not
      // called.
      executor.execute(h.a(entry, event));
    }
  }

  // Runs the entry's handler on the event.
  static void access$2800(Map.Entry entry, Event event) {
    ((EventHandler) entry.getKey()).handle(event);
  }

  /** Retrieves the entries of all subscribers registered for the given event's type. */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> a(
      Event<?> event) {
    Map<EventHandler<Object>, Executor> get = a.get(event.getType());
    if (get == null) {
      return Collections.emptySet();
    }
    return get.entrySet();
  }

  /**
   * <p>Registers an event handler for the specified <code>eventClass</code> with the
   * specified executor.</p>
   * {@inheritDoc}
   */
  @Override
  public synchronized <T> void subscribe(
      Class<T> eventClass, Executor executor, EventHandler<? super T> handler) {
    o.a(eventClass);
    o.a(handler);
    o.a(executor);
    if (!a.containsKey(eventClass)) {
      // Subscribing the same handler again replaces its executor rather than adding a second
      // entry.
      a.put(eventClass, new ConcurrentHashMap<>());
    }
    // We lie to the compiler since erasure makes that kind of thing a problem. We know that
    // contravariant counterpart is inserted into the container.
    a.get(eventClass).put((EventHandler<Object>) handler, executor);
  }

  /**
   * Registers an event handler for the specified <code>eventClass</code> with
   * the default executor.
   * {@inheritDoc}
   */
  @Override
  public <T> void subscribe(Class<T> eventClass, EventHandler<? super T> handler) {
    subscribe(eventClass, c, handler);
  }

  /** {@inheritDoc} */
  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    o.a(type);
    o.a(handler);

    // An unknown type or handler is ignored.
    if (!a.containsKey(type)) {
      return;
    }
    ConcurrentHashMap<EventHandler<Object>, Executor> get = a.get(type);
    get.remove(handler);
    // An emptied type is removed, so a later publish of it finds no map.
    if (get.isEmpty()) {
      a.remove(type);
    }
  }

  /**
   * Publishes the queued events and stops queueing. Before it is called, the bus enqueues
   * any published events, but does not deliver them. After this is called, all published
   * events are delivered immediately.
   */
  final void a() {
    Queue<Event<?>> toBePosted = null;
    synchronized (this) {
      // Only the first call drains the queue; later calls do nothing.
      if (b != null) {
        toBePosted = this.b;
        b = null;
      }
    }
    if (toBePosted != null) {
      for (Event<?> event : toBePosted) {
        // The queue is already null, so these are delivered at once. An event published
        // concurrently by another thread may arrive before the queued ones.
        publish(event);
      }
    }
  }
}
