// In-memory stand-in for Realm Java (io.realm), whose engine needs Android-only native libraries and a Gradle
// bytecode transform of the models, neither of which runs here. Own code, written from the calls the project makes.
// One store in memory holds the objects; every Realm handle reads and writes it. Queries read the models' fields by
// reflection (RealmQuery). A write transaction holds the store's write lock; its commit stores the objects that
// stored objects now point at (as Realm does on assignment) and tells the change listeners whose results changed.
// Differences: nothing is persisted, a handle is not bound to its thread, and cancelTransaction keeps the changes
// already made (there is no rollback).
package io.realm;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class Realm implements Closeable {
    private final RealmStore store;
    private int transactions;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static Realm getDefaultInstance() {
        return new Realm(RealmStore.DEFAULT);
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, null);
    }

    public void beginTransaction() {
        store.writeLock.lock();
        transactions++;
    }

    public void commitTransaction() {
        if (transactions == 0) throw new IllegalStateException("Not in a transaction.");
        try {
            store.manageAllReferences();
            store.version++;
        } finally {
            transactions--;
            store.writeLock.unlock();
        }
        store.notifyWatchers();
    }

    public void cancelTransaction() {
        if (transactions == 0) throw new IllegalStateException("Not in a transaction.");
        transactions--;
        store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    private void checkInTransaction() {
        if (transactions == 0) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** A new stored object whose primary key is the given value. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        if (store.findByPrimaryKey(clazz, primaryKeyValue) != null) {
            throw new IllegalStateException("Primary key value already exists: " + primaryKeyValue);
        }
        E object = RealmStore.newInstance(clazz);
        RealmStore.set(object, RealmStore.primaryKey(clazz), primaryKeyValue);
        store.add((RealmObject) object);
        return object;
    }

    /** Stores the object, or updates the stored one with the same primary key from it; returns the stored one. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        return (E) store.manage(object, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : new ArrayList<E>(toList(objects))) stored.add(copyToRealmOrUpdate(object));
        return stored;
    }

    public void insert(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return RealmStore.copy(object, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : toList(objects)) copies.add(RealmStore.copy(object, done));
        return copies;
    }

    public void deleteAll() {
        checkInTransaction();
        store.deleteAll();
    }

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private static <E> List<E> toList(Iterable<E> objects) {
        List<E> list = new ArrayList<>();
        for (E object : objects) list.add(object);
        return list;
    }
}
