// Part of the in-memory stand-in for Realm Java (see Realm.java): a RecyclerView adapter over query results or a
// RealmList; with autoUpdate it redraws after each commit that changed its data while attached to a RecyclerView.
package io.realm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class RealmRecyclerViewAdapter<T, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    private final boolean autoUpdate;
    @Nullable
    private List<T> adapterData;
    private boolean attached;

    public RealmRecyclerViewAdapter(@Nullable List<T> data, boolean autoUpdate) {
        this.adapterData = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attached = true;
        watch();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        attached = false;
        RealmStore.DEFAULT.unwatch(this);
    }

    private void watch() {
        RealmStore.DEFAULT.unwatch(this);
        List<T> data = adapterData;
        if (autoUpdate && attached && data != null) {
            RealmStore.DEFAULT.watch(this, () -> RealmStore.fingerprint(data), this::notifyDataSetChanged);
        }
    }

    @Override
    public int getItemCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    @Nullable
    public T getItem(int index) {
        return adapterData != null && index >= 0 && index < adapterData.size() ? adapterData.get(index) : null;
    }

    public void updateData(@Nullable List<T> data) {
        adapterData = data;
        watch();
        notifyDataSetChanged();
    }
}
