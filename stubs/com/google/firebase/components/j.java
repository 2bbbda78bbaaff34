// Stand-in for the Firebase component runtime's provider behind the lazy provider (components/i),
// under the obfuscated name i calls: each get() makes the value through the factory.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class j<T> implements Provider<T> {
    private final ComponentFactory<T> factory;
    private final ComponentContainer container;

    private j(ComponentFactory<T> factory, ComponentContainer container) {
        this.factory = factory;
        this.container = container;
    }

    static <T> Provider<T> a(ComponentFactory<T> factory, ComponentContainer container) {
        return new j<>(factory, container);
    }

    @Override
    public T get() {
        return factory.create(container);
    }
}
