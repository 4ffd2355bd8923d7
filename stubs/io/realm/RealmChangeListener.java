// Part of the in-memory stand-in for Realm Java (see Realm.java): told after a commit that changed what it watches.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
