/*
 * Shows the article filters in a dialog fragment. It loads the rows from SearchManager when the
 * content view is created and hands the edited rows back on pause. SearchArticlesView picks up the
 * change through hasFilterChanged the next time it launches a search.
 */
package com.evdarix.mlks.core.ui.search.articles.filters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarix.mlks.R;
import com.evdarix.mlks.core.ui.search.manager.SearchManager;
import com.evdarix.mlks.module.base.KSDialogFragment;

public class ArticlesFiltersFragment extends KSDialogFragment
{
	public RecyclerView recyclerView;
	public ArticlesFiltersAdapter adapter;
	public SearchManager searchManager;

	@Nullable
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Without a root activity no content is built and null is returned.
		if(mRootActivity != null)
		{
			searchManager = SearchManager.getInstance();

			recyclerView = (RecyclerView)inflater.inflate(R.layout.search_article_filters_fragment, container, false);
			final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mRootActivity);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			adapter = new ArticlesFiltersAdapter();
			adapter.setData(searchManager.getArticlesFilters());
			recyclerView.setAdapter(adapter);
			return recyclerView;
		}
		return null;
	}

	@Override
	@Nullable
	public String getTitle(@NonNull Context context) {
		return context.getString(R.string.search_title);
	}

	@Override
	public void onPause() {
		// Saving on pause keeps the choices when the user leaves the screen, for example with the
		// back button.
		searchManager.saveArticleFilters(adapter.getData());
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean isBackIconDisplayed() {
		return true;
	}
}
