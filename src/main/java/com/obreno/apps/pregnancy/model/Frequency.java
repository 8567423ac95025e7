/*
 * Enum with two values that name a weekly or a daily repetition interval.
 */
package com.obreno.apps.pregnancy.model;

import java.io.Serializable;

public enum Frequency
implements Serializable {
    WEEKLY,
    DAILY;

}
