package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Stand-in for part of the Firebase component runtime, which no registry here serves at the
 * version the vendored files call. Written from those callers.
 */
class Lazy<T> implements Provider<T> {
    private ComponentFactory<T> factory;
    private final ComponentContainer container;
    private volatile T instance;

    Lazy(ComponentFactory<T> factory, ComponentContainer container) {
        this.factory = factory;
        this.container = container;
    }

    @Override
    public T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = factory.create(container);
                    factory = null;
                }
            }
        }
        return instance;
    }
}
