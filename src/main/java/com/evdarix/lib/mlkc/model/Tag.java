/*
 * Stores one catalogue tag through Realm: a random UUID set at creation serves as primary key, and
 * the settable mid holds the catalogue's identifier.
 */
package com.evdarix.lib.mlkc.model;

import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * A tag of the catalogue.
 */
public class Tag extends RealmObject {

    @PrimaryKey
    @Required
    private String objectId = UUID.randomUUID().toString();
    private String mid;

    public String getObjectId() {
        return objectId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
