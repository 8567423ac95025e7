/*
 * Base class that gives each model object a GUID string, writes it into the object's plist
 * dictionary and uses it for equality and hashing. A new instance gets a random UUID when its
 * fields are initialized. The dictionary constructor replaces that UUID with the stored "guid"
 * value, and makes a fresh one only when no guid was stored.
 */
package com.obreno.apps.pregnancy.model;

import com.dd.plist.NSDictionary;
import java.io.Serializable;
import java.util.UUID;

import com.obreno.apps.pregnancy.format.FieldReader;
import org.apache.commons.lang3.StringUtils;

public abstract class GuidEntity implements Serializable {
    private String guid = UUID.randomUUID().toString();

    public NSDictionary toPlist() {
        NSDictionary dictionary = new NSDictionary();

        // StringUtils.isEmpty covers both null and "", so the value written under "guid" is never
        // empty.
        if (StringUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
        }

        dictionary.put("guid", guid);
        return dictionary;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof GuidEntity)) {
            return false;
        }

        GuidEntity otherEntity = (GuidEntity) obj;

        // Two entities that both have a null guid are unequal, even if they are the same class
        // with identical fields.
        if (this.guid != null && otherEntity.guid != null) {
            return this.guid.equals(otherEntity.guid);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return guid.hashCode();
    }

    protected GuidEntity(NSDictionary dictionary) {
        FieldReader reader = new FieldReader(dictionary);
        guid = reader.getText("guid");
        if (guid == null) {
            guid = UUID.randomUUID().toString();
        }
    }

    protected GuidEntity() {
    }
}
