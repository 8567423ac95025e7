package com.obreno.apps.pregnancy.format;

import b.a.a.f;
import b.a.a.g;
import b.a.a.h;
import b.a.a.i;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import d.a.a.b.a_2;

/**
 * Reads typed values by key from the wrapped source. Every getter returns null when the key has no
 * value, so callers must handle null instead of a default.
 */
public class FieldReader {

    private g source;

    public FieldReader(g source) {
        this.source = source;
    }

    public Set<String> getKeys() {

        Set<String> keys = new HashSet<String>();
        for (String key : source.b()) {
            keys.add(key);
        }
        return keys;
    }

    public Date getDate(String key) {
        i raw = source.c(key);
        // The cast assumes the value for this key is an f. A value of any other type throws
        // ClassCastException.
        return raw != null ? ((f) raw).b() : null;
    }

    public Double getDouble(String key) {
        i raw = source.c(key);
        return raw != null ? ((h) raw).c() : null;
    }

    public Integer getInteger(String key) {
        i raw = source.c(key);
        return raw != null ? ((h) raw).d() : null;
    }

    public i getRaw(String key) {
        i val = source.c(key);
        return val == null ? null : val;
    }

    public String getText(String key) {
        i raw = source.c(key);
        return raw != null ? raw.toString() : null;
    }

    public Boolean getBoolean(String key) {
        i raw = source.c(key);
        // The value must be an h. Its integer form is passed through a_2.a to get the boolean.
        return (raw != null ? Boolean.valueOf(a_2.a(((h) raw).d())) : null);
    }
}
