/*
 * Builds a full-size vertical list around a SearchTitlesAdapter. It refills the list from the
 * local database each time the search text changes, on resume and on the search key. Matching is a
 * case-insensitive substring test on the name, over catalogue titles sorted by name. onDestroy
 * drops the adapter's listener so taps are no longer reported.
 */
package com.evdarix.mlks.core.ui.search.titles;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.utilities.Utils;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.ui.search.ISearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The titles page of the search: the catalogue's titles matching the text as it is typed.
 */
public class SearchTitlesView extends FrameLayout implements ISearchView {

    @NonNull
    public final SearchTitlesAdapter adapter;

    public SearchTitlesView(@NonNull KSRootActivity activity, @Nullable SearchTitlesAdapter.OnClickListener listener) {
        super(activity);
        adapter = new SearchTitlesAdapter(listener);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void onResume(String text) {
        onTextChanged(text);
    }

    @Override
    public void onTextChanged(String text) {
        // Trimmed and lower-cased with the root locale so matching does not depend on the device
        // language; null counts as empty. For example, "  News " becomes "news" and matches a
        // title named "Daily News".
        String searched = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<KCTitle> found = new ArrayList<>();
        // Empty text shows no titles rather than the whole catalogue.
        if (!searched.isEmpty()) {
            for (KCTitle title : Utils.getRealmInstance().where(KCTitle.class).equalTo("inCatalog", true).findAll().sort("name")) {
                // Titles without a name are skipped.
                if (title.getName() != null && title.getName().toLowerCase(Locale.ROOT).contains(searched)) {
                    found.add(title);
                }
            }
        }
        adapter.setData(found);
    }

    @Override
    public void onClickSearch(String text) {
        onTextChanged(text);
    }

    @Override
    public void onDestroy() {
        adapter.listener = null;
    }
}
