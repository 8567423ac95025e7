/*
 * Defines three genders, each with a primary code, a secondary code and a display label, and
 * fromCode looks a gender up by its primary code.
 */
package com.obreno.apps.pregnancy.model;

import android.content.res.Resources;

import java.io.Serializable;

public enum Gender implements Serializable
{
    /**
     * The two code schemes differ: MALE is 0 as primary code and 1 as secondary code, and UNKNOWN
     * is 2 and 0.
     */
    MALE                    (0, 1, "Male"),
    FEMALE                  (1, 2, "Female"),
    UNKNOWN                 (2, 0, "Unknown");

    int code;
    String label;
    int secondaryCode;

    Gender(int code, int secondaryCode, String label) {
        this.code = code;
        this.secondaryCode = secondaryCode;
        this.label = label;
    }

    /**
     * Only primary codes match, and any other value throws Resources.NotFoundException.
     */
    public static Gender fromCode(int code) {

        for (Gender t: values()) {
            if (t.getCode() == code) {
                return t;
            }
        }
        throw new Resources.NotFoundException("Unable to find gender for id: " + code);
    }

    public int getSecondaryCode() {
        return secondaryCode;
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }
}
