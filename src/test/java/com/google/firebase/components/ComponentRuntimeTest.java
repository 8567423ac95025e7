/*
 * Tests ComponentRuntime's lazy creation with injected dependencies, eager start order, refusal of
 * a missing required dependency, and events held until startup ends. The component helper wraps
 * each factory so that every creation appends the type's simple name to built, recording when, how
 * often and in what order things were made.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.junit.Test;

public class ComponentRuntimeTest {

    interface Store { }

    interface Client { Store store(); }

    /**
     * JUnit creates a new test instance per test, so each test starts with an empty list.
     */
    private final List<String> built = new ArrayList<>();

    /**
     * type is the only provided interface and deps is the dependency set; instantiation is one of
     * Component's lazy or eager modes.
     */
    private <T> Component<T> component(Class<T> type, int instantiation, ComponentFactory<T> factory, Dependency... deps) {
        Set<Class<? super T>> provided = new HashSet<>();
        provided.add(type);
        return new Component<>(provided, new HashSet<>(Arrays.asList(deps)), instantiation, container -> {
            built.add(type.getSimpleName());
            return factory.create(container);
        });
    }

    /**
     * The returned Client captures the Store resolved at creation, so store() shows which instance
     * was injected.
     */
    private Component<Client> client(int instantiation) {
        return component(Client.class, instantiation, c -> {
            Store store = c.get(Store.class);
            return () -> store;
        }, Dependency.required(Store.class));
    }

    @Test
    public void providersAreLazyAndResolveDependencies() {
        Store store = new Store() { };
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                client(Component.LAZY), Component.of(store, Store.class));
        assertTrue(built.isEmpty());
        Client client = runtime.get(Client.class);
        assertSame(store, client.store());
        // The second get returns the cached instance, and built still has one Client entry.
        assertSame("built once", client, runtime.get(Client.class));
        assertEquals(Collections.singletonList("Client"), built);
        // An unregistered type gives a null provider rather than an exception.
        assertNull(runtime.getProvider(String.class));
        assertTrue(runtime.get(Publisher.class) instanceof EventBus);
    }

    @Test
    public void eagerComponentsStartInDependencyOrder() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                client(Component.EAGER_IN_DEFAULT_APP),
                component(Store.class, Component.ALWAYS_EAGER, c -> new Store() { }));
        // With false, only the ALWAYS_EAGER Store starts; Client, which is eager only in the
        // default app, waits.
        runtime.initializeEagerComponents(false);
        assertEquals(Collections.singletonList("Store"), built);
        runtime.initializeEagerComponents(true);
        // With true, Client starts too, and Store, already made, is not built again.
        assertEquals(Arrays.asList("Store", "Client"), built);
    }

    @Test
    public void aMissingRequiredDependencyIsRefused() {
        try {
            // The check happens in the constructor: Client requires Store and none is registered.
            new ComponentRuntime(Runnable::run, Collections.emptyList(), client(Component.LAZY));
            fail();
        } catch (DependencyException expected) {
            assertTrue(expected.getMessage().contains("Store"));
        }
    }

    @Test
    public void eventsWaitForStartupThenReachEachSubscriberOnItsExecutor() {
        List<Runnable> queued = new ArrayList<>();
        // Holds runnables instead of running them, so the test decides when the second subscriber
        // runs.
        Executor later = queued::add;
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList());
        List<String> received = new ArrayList<>();
        runtime.get(Subscriber.class).subscribe(String.class, event -> received.add("direct " + event.getPayload()));
        runtime.get(Subscriber.class).subscribe(String.class, later, event -> received.add("later " + event.getPayload()));
        runtime.get(Publisher.class).publish(new Event<>(String.class, "a"));
        assertTrue("held until startup ends", received.isEmpty());
        runtime.initializeEagerComponents(true);
        // Ending startup releases the held event: the direct subscriber runs now, and the other is
        // only queued.
        assertEquals(Collections.singletonList("direct a"), received);
        queued.forEach(Runnable::run);
        assertEquals(Arrays.asList("direct a", "later a"), received);
        runtime.get(Publisher.class).publish(new Event<>(Integer.class, 1));
        assertEquals(2, received.size());
    }
}
