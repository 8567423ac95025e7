package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for part of the Firebase component runtime, which no registry here serves at the
 * version the vendored files call. Written from those callers.
 */
public final class Component<T> {
    public static final int LAZY = 0;
    public static final int ALWAYS_EAGER = 1;
    public static final int EAGER_IN_DEFAULT_APP = 2;

    private final Set<Class<? super T>> providedInterfaces;
    private final Set<Dependency> dependencies;
    private final int instantiation;
    private final ComponentFactory<T> factory;

    public Component(Set<Class<? super T>> providedInterfaces, Set<Dependency> dependencies, int instantiation,
                     ComponentFactory<T> factory) {
        this.providedInterfaces = Collections.unmodifiableSet(providedInterfaces);
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.instantiation = instantiation;
        this.factory = factory;
    }

    @SafeVarargs
    public static <T> Component<T> of(final T instance, Class<T> anInterface, Class<? super T>... more) {
        Set<Class<? super T>> provided = new HashSet<>();
        provided.add(anInterface);
        provided.addAll(Arrays.asList(more));
        return new Component<>(provided, new HashSet<Dependency>(), LAZY, container -> instance);
    }

    public Set<Class<? super T>> getProvidedInterfaces() {
        return providedInterfaces;
    }

    public Set<Dependency> getDependencies() {
        return dependencies;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public boolean isAlwaysEager() {
        return instantiation == ALWAYS_EAGER;
    }

    public boolean isEagerInDefaultApp() {
        return instantiation == EAGER_IN_DEFAULT_APP;
    }

    @Override
    public String toString() {
        return "Component" + providedInterfaces;
    }

    /**
     * Orders components so that each comes after the components providing its dependencies.
     */
    static final class ComponentSorter {
        static List<Component<?>> sort(List<Component<?>> components) {
            List<Component<?>> sorted = new ArrayList<>();
            List<Component<?>> pending = new ArrayList<>(components);
            while (!pending.isEmpty()) {
                boolean progress = false;
                for (Component<?> candidate : new ArrayList<>(pending)) {
                    if (dependenciesPlaced(candidate, pending)) {
                        sorted.add(candidate);
                        pending.remove(candidate);
                        progress = true;
                    }
                }
                if (!progress) {
                    // Cycles surface as plain DependencyException here; the Firebase runtime
                    // throws DependencyCycleException, its subclass.
                    throw new DependencyException("Dependency cycle among " + pending);
                }
            }
            return sorted;
        }

        private static boolean dependenciesPlaced(Component<?> candidate, List<Component<?>> pending) {
            for (Dependency dependency : candidate.getDependencies()) {
                for (Component<?> other : pending) {
                    if (other != candidate && other.getProvidedInterfaces().contains(dependency.getInterface())) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
