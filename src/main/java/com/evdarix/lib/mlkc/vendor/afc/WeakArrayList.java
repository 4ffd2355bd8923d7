/*
 * Wraps each element in a WeakReference inside one backing list. Index access and size work
 * directly on the wrappers. The iterator builds a snapshot of the elements still alive and keeps
 * the backing list in step when it removes. expurge shrinks the list to the live entries.
 */
package com.evdarix.lib.mlkc.vendor.afc;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list that holds its elements weakly: an element nothing else holds may go away. Iteration walks the elements
 * still there; expurge() drops the entries of those gone.
 */
public class WeakArrayList<T> extends AbstractList<T> {

    @NonNull
    private final List<WeakReference<T>> references = new ArrayList<>();

    @Override
    public T get(int index) {
        // Returns null when the element at index has been collected.
        return references.get(index).get();
    }

    @Override
    public int size() {
        // Cleared entries still count until expurge runs. For example, with 3 elements added and 1
        // collected, size() is 3 but iteration yields 2.
        return references.size();
    }

    @Override
    public void add(int index, T element) {
        references.add(index, new WeakReference<>(element));
        modCount++;
    }

    @Override
    public T remove(int index) {
        modCount++;
        return references.remove(index).get();
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        // The snapshot holds strong references, so no element can vanish while the iterator is in
        // use. Additions and removals made after iterator() is called are not seen by it.
        final List<T> alive = new ArrayList<>();
        final List<WeakReference<T>> aliveReferences = new ArrayList<>();
        for (WeakReference<T> reference : references) {
            final T element = reference.get();
            if (element != null) {
                alive.add(element);
                aliveReferences.add(reference);
            }
        }
        final Iterator<T> iterator = alive.iterator();
        final Iterator<WeakReference<T>> referenceIterator = aliveReferences.iterator();
        return new Iterator<T>() {
            private WeakReference<T> current;

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public T next() {
                // The reference iterator advances in step with the element iterator, so current
                // always matches the element just returned.
                current = referenceIterator.next();
                return iterator.next();
            }

            @Override
            public void remove() {
                iterator.remove();
                referenceIterator.remove();
                // WeakReference does not override equals, so this removes exactly the entry being
                // iterated, even if the list holds the same element twice.
                references.remove(current);
                modCount++;
            }
        };
    }

    public void expurge() {
        references.removeIf(reference -> reference.get() == null);
        modCount++;
    }
}
