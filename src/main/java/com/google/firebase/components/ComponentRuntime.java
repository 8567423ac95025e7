/*
 * Wires a set of components into a dependency container. The constructor gathers an EventBus
 * component (serving EventBus, Subscriber and Publisher), the registrars' components and any extra
 * ones. It sorts them with Component.ComponentSorter, maps each provided interface to a Lazy built
 * from the component's factory, and throws DependencyException if a required dependency has no
 * provider. initializeEagerComponents instantiates eager components and only then releases the
 * events the EventBus has queued, so subscribers registered during that instantiation still
 * receive them.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class ComponentRuntime extends AbstractComponentContainer {
    private final Map<Class<?>, Lazy<?>> components = new HashMap();
    private final EventBus eventBus;
    private final List<Component<?>> componentList;

    public ComponentRuntime(Executor executor, Iterable<ComponentRegistrar> iterable, Component<?>... componentArr) {
        this.eventBus = new EventBus(executor);
        ArrayList arrayList = new ArrayList();
        arrayList.add(Component.of(this.eventBus, EventBus.class, Subscriber.class, Publisher.class));
        for (ComponentRegistrar registrar : iterable) {
            arrayList.addAll(registrar.getComponents());
        }
        Collections.addAll(arrayList, componentArr);
        this.componentList = Collections.unmodifiableList(Component.ComponentSorter.sort(arrayList));
        for (Component component : this.componentList) {
            registerComponent(component);
        }
        // Runs after every component is registered, so a dependency on a component that appears
        // later in the sorted list still counts as satisfied.
        validateDependencies();
    }

    @Override
    public final <T> Provider<T> getProvider(Class<T> cls) {
        Preconditions.checkNotNull(cls, "Null interface requested.");
        // An interface that no component provides yields null from the map rather than an
        // exception.
        return (Provider<T>) this.components.get(cls);
    }

    public final void initializeEagerComponents(boolean isDefaultApp) {
        for (Component component : this.componentList) {
            if (component.isAlwaysEager() || (component.isEagerInDefaultApp() && isDefaultApp)) {
                get((Class) component.getProvidedInterfaces().iterator().next());
            }
        }
        this.eventBus.publishPendingEvents();
    }

    private final <T> void registerComponent(Component<T> component) {
        // One Lazy per component is shared by all its interfaces. If two components provide the
        // same interface, the one registered later in sorted order replaces the earlier mapping.
        Lazy lazyProvider = new Lazy(component.getFactory(), new RestrictedComponentContainer(component, this));
        for (Class anInterface : component.getProvidedInterfaces()) {
            this.components.put(anInterface, lazyProvider);
        }
    }

    private final void validateDependencies() {
        for (Component component : this.componentList) {
            for (Dependency dependency : (Iterable<Dependency>) component.getDependencies()) {
                if (dependency.isRequired() && !this.components.containsKey(dependency.getInterface())) {
                    throw new DependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.getInterface()));
                }
            }
        }
    }
}
