package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Stand-in for part of the Firebase component runtime, which no registry here serves at the
 * version the vendored files call. Written from those callers.
 */
public interface ComponentContainer {
    <T> T get(Class<T> anInterface);

    <T> Provider<T> getProvider(Class<T> anInterface);
}
