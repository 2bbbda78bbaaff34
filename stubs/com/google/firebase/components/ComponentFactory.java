// Stand-in for Firebase's ComponentFactory (the Firebase component runtime is not served): makes a
// component's value from its container.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
