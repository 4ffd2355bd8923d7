/*
 * Binds the article filter list, made of header rows and checkbox rows for date and title filters.
 * Each filter group acts as a single choice: tapping an unchecked row checks it and unchecks the
 * other rows of its group. The choice is written into the Item objects themselves, and the owner
 * reads them back through getData.
 */
package com.evdarix.mlks.core.ui.search.articles.filters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarix.mlks.R;

import java.util.ArrayList;
import java.util.List;

public class ArticlesFiltersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public List<Item> items = new ArrayList<>();

	public void setData(List<Item> items)
	{
		// Keeps the given list rather than a copy, so the selection changes below edit the
		// caller's items.
		this.items = items;
		notifyDataSetChanged();
	}

	public List<Item> getData()
	{
		return this.items;
	}

	@Override
	public int getItemCount()
	{
		return this.items.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Date and title rows share one layout, so only headers get a separate view type.
		if (this.items.get(position).type == Item.ITEM_TYPE_HEADER) {
			return Item.ITEM_TYPE_HEADER;
		}
		else {
            //Both filter items types share the same view type
            return Item.ITEM_TYPE_DATE_FILTER;
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder)
	{
		// Removes the click listener from recycled rows, so a row waiting for reuse holds no
		// handler bound to an old position.
		holder.itemView.setOnClickListener(null);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if(viewType == Item.ITEM_TYPE_HEADER) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_article_filters_item_header, parent, false);
			return new HeaderViewHolder(v);
		}
		else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_article_filters_item_value, parent, false);
			return new ItemViewHolder(v);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		Item item = this.items.get(position);
		if(item.type == Item.ITEM_TYPE_HEADER) {
			HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
			// Headers and date rows take their label from a string resource id; title rows use the
			// text field.
			headerHolder.text.setText(item.textId);
		}
		else if (item.type == Item.ITEM_TYPE_DATE_FILTER) {
			final ItemViewHolder dateFilterHolder = (ItemViewHolder) holder;
			dateFilterHolder.text.setText(item.textId);
			dateFilterHolder.checkBox.setChecked(item.isChecked);
			dateFilterHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Tapping an already checked row does nothing, so a group can never be left
					// with no row checked.
					if (!dateFilterHolder.checkBox.isChecked()) {
						selectDateFilter(position);
					}
				}
			});
		}
		else {
			final ItemViewHolder itemHolder = (ItemViewHolder)holder;
			itemHolder.text.setText(item.text);
			itemHolder.checkBox.setChecked(item.isChecked);
			itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					if (!itemHolder.checkBox.isChecked()) {
                        selectTitleFilter(position);
					}
				}
			});
		}
	}

	public final void selectDateFilter(int position) {
        for (int i = 0; i < this.items.size(); i++) {
            Item item = this.items.get(i);
            if (item.type == Item.ITEM_TYPE_DATE_FILTER) {
                // Clicking position 3 checks item 3 and unchecks every other date row, notifying
                // each date row so its checkbox is redrawn.
                item.isChecked = i == position;
                notifyItemChanged(i);
            }
        }
    }

    public final void selectTitleFilter(int position) {
		for (int i = 0; i < this.items.size(); i++) {
			Item item = this.items.get(i);
			if (item.type == Item.ITEM_TYPE_TITLE_FILTER) {
				// The all-titles item is handled like any other title row; only one title row
				// stays checked.
				item.isChecked = i == position;
				notifyItemChanged(i);
			}
		}
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder
	{
		public final TextView text;
		public final CheckBox checkBox;

		public ItemViewHolder(View v)
		{
			super(v);
			this.text = v.findViewById(R.id.text);
			this.checkBox = v.findViewById(R.id.checkbox);
		}
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder
	{
		public final TextView text;

		public HeaderViewHolder(View v)
		{
			super(v);
			this.text = v.findViewById(R.id.text);
		}
	}
}
