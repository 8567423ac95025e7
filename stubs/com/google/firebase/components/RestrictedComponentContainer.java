package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Stand-in for part of the Firebase component runtime, which no registry here serves at the
 * version the vendored files call. Written from those callers.
 */
final class RestrictedComponentContainer extends AbstractComponentContainer {
    private final Component<?> component;
    private final ComponentContainer delegate;

    RestrictedComponentContainer(Component<?> component, ComponentContainer delegate) {
        this.component = component;
        this.delegate = delegate;
    }

    @Override
    public <T> Provider<T> getProvider(Class<T> anInterface) {
        for (Dependency dependency : component.getDependencies()) {
            if (dependency.getInterface() == anInterface) {
                return delegate.getProvider(anInterface);
            }
        }
        // Throws IllegalArgumentException here; Firebase's container throws DependencyException
        // for an undeclared dependency.
        throw new IllegalArgumentException(component + " did not declare a dependency on " + anInterface);
    }
}
