/*
 * Shows a list of titles, one name per row, and reports a tap on a row to the listener along with
 * that row's title. setData replaces the whole list and redraws every row. Setting the listener to
 * null stops taps from being reported.
 */
package com.evdarix.mlks.core.ui.search.titles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.mlks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue's titles whose name holds the searched text.
 */
public class SearchTitlesAdapter extends RecyclerView.Adapter<SearchTitlesAdapter.Holder> {

    public interface OnClickListener {
        void onClickTitleNewSearch();

        void onSearchClickTitle(@NonNull KCTitle title);
    }

    /**
     * Fill it only through setData, since changing it directly skips the redraw.
     */
    @NonNull
    public final List<KCTitle> titles = new ArrayList<>();
    /**
     * Checked for null on each tap, so clearing it silences the rows.
     */
    public OnClickListener listener;

    public SearchTitlesAdapter(OnClickListener listener) {
        this.listener = listener;
    }

    public void setData(@NonNull List<KCTitle> titles) {
        this.titles.clear();
        this.titles.addAll(titles);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        KCTitle title = titles.get(position);
        holder.text.setText(title.getName());
        // The title is captured at bind time; when the holder is rebound to another position, its
        // click listener is replaced.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSearchClickTitle(title);
            }
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView text;

        public Holder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.kc_title_text);
        }
    }
}
