/*
 * Holds one row of the article filter list. Each of its three constructors fixes the row type and
 * leaves the fields that type does not use as null, 0 or false.
 */
package com.evdarix.mlks.core.ui.search.articles.filters;

public class Item {
	public static final int ITEM_TYPE_HEADER = 0;
	public static final int ITEM_TYPE_DATE_FILTER = 1;
	public static final int ITEM_TYPE_TITLE_FILTER = 2;

	public final String text;
	public final String titleMid;
	/**
	 * Label resource for header and date rows; title rows set it to 0 and use text instead.
	 */
	public final int textId;
	public final int type;
	/**
	 * The only field that changes after construction; the adapter updates it when the selection
	 * changes.
	 */
	public boolean isChecked = false;
	public final DATE_FILTER dateFilter;
	public final boolean isAllTitlesFilter; //Aggregated filter for all titles

	//For header
	public Item(int textId)
	{
		this.type = Item.ITEM_TYPE_HEADER;
		this.textId = textId;
		this.text = null;
		this.dateFilter = null;
		this.titleMid = null;
		this.isAllTitlesFilter = false;
	}

	//For date filter items
	public Item(int textId, DATE_FILTER date_filter)
	{
		this.type = Item.ITEM_TYPE_DATE_FILTER;
		this.textId = textId;
		this.dateFilter = date_filter;
		this.titleMid = null;
		this.text = null;
		this.isAllTitlesFilter = false;
	}

	//For title filter items
	public Item(String text, String mid, boolean isChecked, boolean isAllTitlesFilter)
	{
		this.type = Item.ITEM_TYPE_TITLE_FILTER;
		this.text = text;
		this.textId = 0;
		// Title rows can start checked; date rows always start unchecked.
		this.isChecked = isChecked;
		this.dateFilter = null;
		this.titleMid = mid;
		this.isAllTitlesFilter = isAllTitlesFilter;
	}
}
