// Part of the in-memory stand-in for Realm Java (see Realm.java): told when a watched object's fields change.
package io.realm;

public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T object, ObjectChangeSet changeSet);
}
