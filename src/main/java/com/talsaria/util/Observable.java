/*
 * Holds one value and one listener. Every setValue notifies, even with an unchanged value. A newly
 * set listener at once receives the current value if it is not null.
 */
package com.talsaria.util;

/**
 * An object which can be observed.
 */
public class Observable<T> {

    private T value;
    private Listener<T> listener;

    public void setValue(T newValue) {
        value = newValue;
        if (listener != null) {
            listener.onChanged(value);
        }
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
        if (value != null && listener != null) {
            listener.onChanged(value);
        }
    }

    public interface Listener<T> {
        void onChanged(T value);
    }
}
