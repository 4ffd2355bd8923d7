/*
 * Wraps a layout whose only view is a RecyclerView root, so root and recycler hold the same object
 * and bind does no child lookup.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class ArticlesRecyclerBinding implements ViewBinding {

    @NonNull
    public final RecyclerView root;

    @NonNull
    public final RecyclerView recycler;

    public ArticlesRecyclerBinding(@NonNull final RecyclerView root,
                                   @NonNull final RecyclerView recycler) {
        this.root = root;
        this.recycler = recycler;
    }

    @NonNull
    @Override
    public RecyclerView getRoot() {
        return root;
    }

    @NonNull
    public static ArticlesRecyclerBinding bind(@NonNull final View view) {
        // A null view fails here with the message rootView. A view that is not a RecyclerView
        // fails at the cast below with ClassCastException.
        if (view == null) {
            throw new NullPointerException("rootView");
        }

        RecyclerView recyclerView = (RecyclerView) view;

        return new ArticlesRecyclerBinding(
            recyclerView,
            recyclerView
        );
    }
}
