package com.google.firebase.events;

/**
 * Stand-in for part of the Firebase component runtime, which no registry here serves at the
 * version the vendored files call. Written from those callers.
 */
public interface Publisher {
    void publish(Event<?> event);
}
