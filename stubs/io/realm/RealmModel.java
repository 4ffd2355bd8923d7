// Part of the in-memory stand-in for Realm Java (see Realm.java): the type of every stored object.
package io.realm;

public interface RealmModel {
}
