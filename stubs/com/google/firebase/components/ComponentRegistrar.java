package com.google.firebase.components;

import java.util.List;

/**
 * Stand-in for part of the Firebase component runtime, which no registry here serves at the
 * version the vendored files call. Written from those callers.
 */
public interface ComponentRegistrar {
    List<Component<?>> getComponents();
}
