package com.obreno.apps.pregnancy.format;

import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Reads typed values by key from the wrapped source. Every getter returns null when the key has no
 * value, so callers must handle null instead of a default.
 */
public class FieldReader {

    private NSDictionary source;

    public FieldReader(NSDictionary source) {
        this.source = source;
    }

    public Set<String> getKeys() {

        Set<String> keys = new HashSet<String>();
        for (String key : source.allKeys()) {
            keys.add(key);
        }
        return keys;
    }

    public Date getDate(String key) {
        NSObject raw = source.objectForKey(key);
        // The cast assumes the value for this key is an NSDate. A value of any other type throws
        // ClassCastException.
        return raw != null ? ((NSDate) raw).getDate() : null;
    }

    public Double getDouble(String key) {
        NSObject raw = source.objectForKey(key);
        return raw != null ? ((NSNumber) raw).doubleValue() : null;
    }

    public Integer getInteger(String key) {
        NSObject raw = source.objectForKey(key);
        return raw != null ? ((NSNumber) raw).intValue() : null;
    }

    public NSObject getRaw(String key) {
        return source.objectForKey(key);
    }

    public String getText(String key) {
        NSObject raw = source.objectForKey(key);
        return raw != null ? raw.toString() : null;
    }

    public Boolean getBoolean(String key) {
        NSObject raw = source.objectForKey(key);
        // The value must be an NSNumber. Its integer form is passed through BooleanUtils.toBoolean
        // to get the boolean.
        return (raw != null ? Boolean.valueOf(BooleanUtils.toBoolean(((NSNumber) raw).intValue())) : null);
    }
}
