// Part of the in-memory stand-in for Realm Java (see Realm.java): base class of the stored models. An object is
// managed once the store holds it (createObject, copyToRealmOrUpdate, insert, or reached from a managed object at
// commit); its fields are then the stored data.
package io.realm;

import io.realm.annotations.LinkingObjects;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class RealmObject implements RealmModel {
    transient RealmStore realmStore;

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        realmStore.delete(this);
    }

    /** Tells the listener, after each commit that changed this object's fields, which ones changed. */
    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        List<Field> fields = new ArrayList<>();
        for (Field f : RealmStore.fields(getClass())) {
            if (!f.isAnnotationPresent(LinkingObjects.class)) fields.add(f);
        }
        Object[] previous = {RealmStore.fingerprint(Collections.singletonList(this))};
        RealmStore.DEFAULT.watch(new RealmResults.Key(this, listener), () -> RealmStore.fingerprint(Collections.singletonList(this)), () -> {
            List<?> before = (List<?>) ((List<?>) previous[0]).get(0);
            Object nowPrint = RealmStore.fingerprint(Collections.singletonList(this));
            List<?> now = (List<?>) ((List<?>) nowPrint).get(0);
            List<String> changed = new ArrayList<>();
            for (int i = 0; i < fields.size(); i++) {
                if (!Objects.equals(before.get(i + 1), now.get(i + 1))) changed.add(fields.get(i).getName());
            }
            previous[0] = nowPrint;
            listener.onChange((E) this, new ObjectChangeSet(changed.toArray(new String[0])));
        });
    }

    public final void removeAllChangeListeners() {
        RealmStore.DEFAULT.unwatch(new RealmResults.Key(this, null));
    }
}
