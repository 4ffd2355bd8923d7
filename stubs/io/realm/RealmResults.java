// Part of the in-memory stand-in for Realm Java (see Realm.java): the live results of a query. They follow the
// store: read after a commit (or an insert or delete) they hold what the query finds then; an iteration walks the
// results as they were when it began, so changing the objects while looping does not skip any.
package io.realm;

import io.reactivex.Observable;
import io.realm.rx.CollectionChange;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> rows;
    private int version = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private synchronized List<E> rows() {
        int now = RealmStore.DEFAULT.version;
        if (rows == null || version != now) {
            rows = query.evaluate();
            version = now;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public E first() {
        List<E> current = rows();
        if (current.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return current.get(0);
    }

    public boolean isValid() {
        return true;
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query.resorted(fieldName, sortOrder));
    }

    public boolean deleteAllFromRealm() {
        List<E> current = new ArrayList<>(rows());
        RealmStore.DEFAULT.delete(current);
        return !current.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        RealmStore.DEFAULT.watch(new Key(this, listener), () -> RealmStore.fingerprint(this), () -> listener.onChange(this));
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        RealmStore.DEFAULT.unwatch(new Key(this, listener));
    }

    public void removeAllChangeListeners() {
        RealmStore.DEFAULT.unwatch(new Key(this, null));
    }

    /** Emits the results now, then again after each commit that changed them, until disposed. */
    public Observable<CollectionChange<RealmResults<E>>> asChangesetObservable() {
        return Observable.create(emitter -> {
            RealmChangeListener<RealmResults<E>> listener = results -> emitter.onNext(new CollectionChange<>(results));
            addChangeListener(listener);
            emitter.setCancellable(() -> removeChangeListener(listener));
            emitter.onNext(new CollectionChange<>(this));
        });
    }

    /** A listener's registration on results or an object; a key without a listener stands for all of its listeners. */
    static final class Key {
        final Object owner;
        final Object listener;

        Key(Object owner, Object listener) {
            this.owner = owner;
            this.listener = listener;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Key)) return false;
            Key key = (Key) other;
            return key.owner == owner && (key.listener == null || listener == null || key.listener == listener);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(owner);
        }
    }
}
