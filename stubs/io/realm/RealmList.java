// Part of the in-memory stand-in for Realm Java (see Realm.java): a list field of a model. Stored with its object,
// its elements are stored too (at the commit that made the link).
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    /** A query over the elements of this list. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(null, () -> new ArrayList<>(this));
    }

    /** Removes the elements from the store and from this list. */
    public boolean deleteAllFromRealm() {
        List<E> elements = new ArrayList<>(this);
        RealmStore.DEFAULT.delete(elements);
        clear();
        return !elements.isEmpty();
    }
}
