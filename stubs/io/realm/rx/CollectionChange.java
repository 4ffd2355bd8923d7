// Part of the in-memory stand-in for Realm Java (see io/realm/Realm.java): what RealmResults.asChangesetObservable
// emits, the results as they stand after the change.
package io.realm.rx;

public class CollectionChange<E> {
    private final E collection;

    public CollectionChange(E collection) {
        this.collection = collection;
    }

    public E getCollection() {
        return collection;
    }
}
