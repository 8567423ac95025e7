package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Stand-in for part of the Firebase component runtime, which no registry here serves at the
 * version the vendored files call. Written from those callers.
 */
public abstract class AbstractComponentContainer implements ComponentContainer {
    @Override
    public <T> T get(Class<T> anInterface) {
        Provider<T> provider = getProvider(anInterface);
        return provider == null ? null : provider.get();
    }
}
