/*
 * Keeps a set of picked positions for one RecyclerView. After each change it tells every listener
 * and invalidates the list and its visible children so their selection drawing updates. Positions
 * are plain adapter indexes and stay as they are when the adapter's contents change. Turning
 * selection mode off does not clear the picked positions.
 */
package com.evdarix.mlks.core.utilities;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The positions picked in a list while its selection mode is on; the listeners are told each
 * change and the list is redrawn.
 */
public class KSMultiSelector {

    public interface Listener {
        void onSelectionChanged(@NonNull KSMultiSelector selector);
    }

    @NonNull
    public final RecyclerView recyclerView;
    /**
     * A TreeSet, so positions are unique and getSelectedPositions returns them in ascending order.
     */
    @NonNull
    public final TreeSet<Integer> selected = new TreeSet<>();
    @NonNull
    public final List<Listener> listeners = new ArrayList<>();
    public boolean selectable = false;

    public KSMultiSelector(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void addListener(@NonNull Listener listener) {
        listeners.add(listener);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        changed();
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public void toggle(int position) {
        // remove returns false when the position was not picked, so one call either adds or
        // removes it.
        if (!selected.remove(position)) {
            selected.add(position);
        }
        changed();
    }

    public int getNumberOfSelectedItems() {
        return selected.size();
    }

    @NonNull
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selected);
    }

    public void checkAllItems() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // With no adapter nothing is added, but listeners are still told.
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            selected.add(position);
        }
        changed();
    }

    public void uncheckAllItems() {
        selected.clear();
        changed();
    }

    private void changed() {
        // Iterates a copy, so a listener can add or remove listeners from its callback.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSelectionChanged(this);
        }
        recyclerView.invalidate();
        // Only attached children are invalidated; rows bound later draw their state when they
        // appear.
        for (int index = 0; index < recyclerView.getChildCount(); index++) {
            recyclerView.getChildAt(index).invalidate();
        }
    }
}
