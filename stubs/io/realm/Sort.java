// Part of the in-memory stand-in for Realm Java (see Realm.java): sort order of query results.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
