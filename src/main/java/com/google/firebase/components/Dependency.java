/*
 * Value object describing one interface a component needs, with flags for whether it is required
 * and whether it is direct. Equality and hashing cover the interface and both flags.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

public final class Dependency {
    private final Class<?> anInterface;
    private final int required;
    private final int direct;

    private Dependency(Class<?> cls, int required, int direct) {
        Preconditions.checkNotNull(cls, "Null dependency anInterface.");
        this.anInterface = (Class<Object>) cls;
        this.required = required;
        this.direct = direct;
    }

    /**
     * The only factory here: required=1 and direct=0, so the result reports true for both
     * isRequired() and isDirect().
     */
    public static Dependency required(Class<?> cls) {
        return new Dependency(cls, 1, 0);
    }

    public final boolean isRequired() {
        return this.required == 1;
    }

    public final boolean isDirect() {
        return this.direct == 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Dependency)) {
            return false;
        }
        Dependency dependency = (Dependency) obj;
        // Interfaces are compared by Class identity; the flags must match exactly.
        if (this.anInterface == dependency.anInterface && this.required == dependency.required && this.direct == dependency.direct) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the three fields with multiplier 1000003 and XOR, so two dependencies that are
        // equal (same Class object and flags) produce the same hash.
        return ((((this.anInterface.hashCode() ^ 1000003) * 1000003) ^ this.required) * 1000003) ^ this.direct;
    }

    @Override
    public final String toString() {
        return new StringBuilder("Dependency{anInterface=").append(this.anInterface).append(", required=").append(this.required == 1).append(", direct=").append(this.direct == 0).append("}").toString();
    }

    public final Class<?> getInterface() {
        return this.anInterface;
    }
}
