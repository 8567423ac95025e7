package com.google.firebase;

/**
 * Stand-in for part of the Firebase component runtime, which no registry here serves at the
 * version the vendored files call. Written from those callers.
 */
public class DataCollectionDefaultChange {
    public final boolean enabled;

    public DataCollectionDefaultChange(boolean enabled) {
        this.enabled = enabled;
    }
}
