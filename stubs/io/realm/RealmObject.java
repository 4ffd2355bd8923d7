// Part of the in-memory stand-in for Realm Java (see Realm.java): base class of the stored models. An object is
// managed once the store holds it (createObject, copyToRealmOrUpdate, insert, or reached from a managed object at
// commit); its fields are then the stored data.
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient RealmStore realmStore;

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        realmStore.delete(this);
    }
}
