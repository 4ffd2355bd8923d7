// Part of the in-memory stand-in for Realm Java (see Realm.java): the objects every Realm handle shares, read and
// written through the models' fields by reflection, and the change watchers told after each commit.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

final class RealmStore {
    static final RealmStore DEFAULT = new RealmStore();

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final List<Watcher> watchers = new CopyOnWriteArrayList<>();
    /**
     * The lock is reentrant, so a second beginTransaction on a thread that already holds it just
     * counts up. Realm throws IllegalStateException when a write transaction is begun inside
     * another on the same Realm.
     */
    final ReentrantLock writeLock = new ReentrantLock();
    /** Bumped by each commit, insert and delete: live results evaluate their query again when it moved. */
    volatile int version;

    //region reflection

    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> result = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    result.add(f);
                }
            }
            return result;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The element class of a RealmList / RealmResults field, or the field's own type. */
    static Class<?> targetClass(Field field) {
        Type type = field.getGenericType();
        if (Collection.class.isAssignableFrom(field.getType()) && type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) return (Class<?>) arg;
        }
        return field.getType();
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }

    //endregion

    //region objects

    private List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> clazz) {
        return new ArrayList<>((List<E>) table(clazz));
    }

    synchronized RealmObject findByPrimaryKey(Class<?> clazz, Object key) {
        Field pk = primaryKey(clazz);
        if (pk == null) return null;
        for (RealmObject o : table(clazz)) {
            if (Objects.equals(get(o, pk), key)) return o;
        }
        return null;
    }

    synchronized void add(RealmObject object) {
        object.realmStore = this;
        table(object.getClass()).add(object);
        for (Field f : fields(object.getClass())) {
            LinkingObjects link = f.getAnnotation(LinkingObjects.class);
            if (link != null) set(object, f, linkingResults(targetClass(f), link.value(), object));
            else if (f.getType() == RealmList.class && get(object, f) == null) set(object, f, new RealmList<>());
        }
        version++;
    }

    private <E> RealmResults<E> linkingResults(Class<E> clazz, String fieldName, Object target) {
        return new RealmQuery<>(clazz, null).linkedTo(fieldName, target).findAll();
    }

    /**
     * Returns the stored counterpart of an object: itself when already stored, else the stored object with the same
     * primary key updated from it, else the object itself, now stored. Objects it points at are stored the same way.
     */
    synchronized Object manage(Object object, Map<Object, Object> done) {
        if (!(object instanceof RealmObject)) return object;
        Object seen = done.get(object);
        if (seen != null) return seen;
        RealmObject source = (RealmObject) object;
        if (source.realmStore == this) {
            done.put(source, source);
            manageReferences(source, done);
            return source;
        }
        // A class without a @PrimaryKey field finds no match here, so its object is simply stored
        // as new. Realm's copyToRealmOrUpdate throws IllegalArgumentException for such a class.
        Field pk = primaryKey(source.getClass());
        RealmObject existing = pk == null ? null : findByPrimaryKey(source.getClass(), get(source, pk));
        RealmObject target = existing != null ? existing : source;
        done.put(source, target);
        if (existing != null) {
            for (Field f : fields(source.getClass())) {
                if (f.isAnnotationPresent(LinkingObjects.class)) continue;
                Object value = get(source, f);
                if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object element : (RealmList<?>) value) list.add(manage(element, done));
                    value = list;
                } else {
                    value = manage(value, done);
                }
                set(existing, f, value);
            }
        } else {
            // The passed object itself becomes the stored one and is returned, so later field
            // changes on it, even outside a transaction, change the store. Realm instead returns a
            // separate managed copy and leaves the argument unmanaged.
            add(source);
            manageReferences(source, done);
        }
        return target;
    }

    private void manageReferences(RealmObject object, Map<Object, Object> done) {
        for (Field f : fields(object.getClass())) {
            if (f.isAnnotationPresent(LinkingObjects.class)) continue;
            Object value = get(object, f);
            if (value instanceof RealmObject) {
                Object managed = manage(value, done);
                if (managed != value) set(object, f, managed);
            } else if (value instanceof RealmList) {
                @SuppressWarnings("unchecked") RealmList<Object> list = (RealmList<Object>) value;
                for (int i = 0; i < list.size(); i++) {
                    Object managed = manage(list.get(i), done);
                    if (managed != list.get(i)) list.set(i, managed);
                }
            }
        }
    }

    /** At commit: objects that stored objects now point at are stored too, as Realm does on assignment. */
    synchronized void manageAllReferences() {
        Map<Object, Object> done = new IdentityHashMap<>();
        for (List<RealmObject> table : new ArrayList<>(tables.values())) {
            for (RealmObject o : new ArrayList<>(table)) manage(o, done);
        }
    }

    /** Removes objects, and every link and list entry pointing at them. */
    synchronized void delete(Collection<?> objects) {
        Map<Object, Boolean> gone = new IdentityHashMap<>();
        for (Object o : objects) {
            RealmObject object = (RealmObject) o;
            if (object.realmStore != this) continue;
            List<RealmObject> table = table(object.getClass());
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    break;
                }
            }
            object.realmStore = null;
            gone.put(object, true);
        }
        if (gone.isEmpty()) return;
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject o : table) {
                for (Field f : fields(o.getClass())) {
                    if (f.isAnnotationPresent(LinkingObjects.class)) continue;
                    Object value = get(o, f);
                    if (value instanceof RealmObject && gone.containsKey(value)) set(o, f, null);
                    else if (value instanceof RealmList) ((RealmList<?>) value).removeIf(gone::containsKey);
                }
            }
        }
        version++;
    }

    synchronized void delete(RealmObject object) {
        List<RealmObject> one = new ArrayList<>();
        one.add(object);
        delete(one);
    }

    synchronized void deleteAll() {
        List<RealmObject> everything = new ArrayList<>();
        for (List<RealmObject> table : tables.values()) everything.addAll(table);
        delete(everything);
    }

    /** A detached copy of an object and of everything it points at. */
    @SuppressWarnings("unchecked")
    static <E> E copy(E object, Map<Object, Object> done) {
        if (!(object instanceof RealmObject)) return object;
        Object seen = done.get(object);
        if (seen != null) return (E) seen;
        E copy = (E) newInstance(object.getClass());
        done.put(object, copy);
        for (Field f : fields(object.getClass())) {
            if (f.isAnnotationPresent(LinkingObjects.class)) continue;
            Object value = get(object, f);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) list.add(copy(element, done));
                value = list;
            } else {
                value = copy(value, done);
            }
            set(copy, f, value);
        }
        return copy;
    }

    //endregion

    //region change watchers

    private static final class Watcher {
        final Object key;
        final Supplier<Object> state;
        final Runnable action;
        final Looper looper;
        Object last;

        Watcher(Object key, Supplier<Object> state, Runnable action) {
            this.key = key;
            this.state = state;
            this.action = action;
            // The looper is null when the watcher registers from a thread without one;
            // notifyWatchers then runs the action on the committing thread. Realm instead refuses
            // to add a change listener on a thread without a Looper and throws
            // IllegalStateException.
            this.looper = Looper.myLooper();
            this.last = state.get();
        }
    }

    void watch(Object key, Supplier<Object> state, Runnable action) {
        watchers.add(new Watcher(key, state, action));
    }

    void unwatch(Object key) {
        watchers.removeIf(w -> w.key.equals(key));
    }

    /**
     * Tells each watcher whose state changed, on its own looper's thread when it registered from one; a watcher removed
     * before the change reaches its thread is not told.
     */
    void notifyWatchers() {
        for (Watcher w : watchers) {
            Object now = w.state.get();
            if (Objects.equals(now, w.last)) continue;
            w.last = now;
            if (w.looper != null && w.looper != Looper.myLooper()) new Handler(w.looper).post(() -> { if (watchers.contains(w)) w.action.run(); });
            else w.action.run();
        }
    }

    /** What a watcher compares: each object of a collection with the values of its fields. */
    static Object fingerprint(Collection<?> objects) {
        List<Object> rows = new ArrayList<>();
        for (Object o : new ArrayList<>(objects)) {
            List<Object> row = new ArrayList<>();
            row.add(System.identityHashCode(o));
            for (Field f : fields(o.getClass())) {
                if (f.isAnnotationPresent(LinkingObjects.class)) continue;
                Object value = get(o, f);
                if (value instanceof RealmObject) value = System.identityHashCode(value);
                else if (value instanceof RealmList) {
                    List<Object> ids = new ArrayList<>();
                    for (Object element : (RealmList<?>) value) ids.add(System.identityHashCode(element));
                    value = ids;
                } else if (value instanceof Date) value = ((Date) value).getTime();
                row.add(value);
            }
            rows.add(row);
        }
        return rows;
    }

    //endregion
}
