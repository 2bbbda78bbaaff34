package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * A provider that creates its value through the factory on the first call to {@link #get()}
 * and returns that value afterwards.
 *
 * @param <T> the class of the underlying component class.
 */
final class i<T> implements Provider<T> {
  // Marks that the value has not been created yet.
  private static final Object a = new Object();

  /**
   * Holds a until the first get() stores the value. Volatile, so the unlocked read sees a fully
   * published value.
   */
  private volatile Object b = a;
  private volatile Provider<T> c;

  i(ComponentFactory<T> provider, ComponentContainer container) {
    this.c = j.a(provider, container);
  }

  // Creates the component through the factory.
  static Object access$2800(ComponentFactory factory, ComponentContainer container) {
    return factory.create(container);
  }

  @Override
  public final T get() {
    Object result = b;
    if (result == a) {
      synchronized (this) {
        // Re-read under the lock so that only one thread calls the delegate.
        result = b;
        if (result == a) {
          result = c.get();
          this.b = result;
          // The delegate is not called again. A null result is cached like any other value.
          this.c = null;
        }
      }
    }
    // noinspection unchecked
    return (T) result;
  }

}
