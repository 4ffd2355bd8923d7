/*
 * Shows article search results as a paged list inside an inflated layout, switching between five
 * panels: empty, results, no results with suggestions, connection error with retry, and loader.
 * Searches start from onClickSearch, onResume or the retry button through launchSearch, which
 * subscribes this view to the SearchManager request. accept then routes each response to
 * handleSearchResponse or handleSearchError. The first page replaces the list and later pages are
 * appended; the adapter reports a visible footer through onFooterVisible, which asks for the next
 * page. The SearchManager singleton holds the search text, results and filters, so a new instance
 * can restore the last results in its constructor.
 */
package com.evdarix.mlks.core.ui.search.articles;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarix.lib.mlkc.model.api.search.response.SearchResponse;
import com.evdarix.lib.mlkc.model.api.search.response.SearchResult;
import com.evdarix.lib.mlkc.model.api.search.response.SearchSuggestion;
import com.evdarix.mlks.R;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.ui.search.ISearchView;
import com.evdarix.mlks.core.ui.search.articles.filters.ArticlesFiltersFragment;
import com.evdarix.mlks.core.ui.search.articles.filters.DATE_FILTER;
import com.evdarix.mlks.core.ui.search.manager.SearchManager;
import com.evdarix.mlks.core.ui.search.views.FlowLayout;
import com.evdarix.mlks.utils.ViewUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiConsumer;

import java.util.ArrayList;
import java.util.List;

public class SearchArticlesView extends ConstraintLayout implements ISearchView, BiConsumer<SearchResponse, Throwable>, SearchArticlesAdapter.DataListener
{
	// Indexes of the views in stateViews
	private static final int STATE_NONE = 0;
	private static final int STATE_RESULTS = 1;
	private static final int STATE_NO_RESULTS = 2;
	private static final int STATE_CONNECTIVITY = 3;
	private static final int STATE_LOADER = 4;

	@NonNull
	public KSRootActivity  activity;
	@NonNull
	public SearchManager searchManager = SearchManager.getInstance();

	/**
	 * Slot STATE_NONE stays null, so selecting it hides every other panel and shows nothing.
	 */
	public View[] stateViews = new View[5];
	/**
	 * Starts at -1, matching no state, so the first setCurrentView call always applies visibility
	 * to all panels.
	 */
	public int currentView = -1;

	public TextView noResultText;
	public RecyclerView recyclerView;
	public SearchArticlesAdapter adapter;
	public View newSearchButton;

	public View mSuggestionsView;
	public FlowLayout suggestionsLayout;

	/**
	 * Last page number received from a response; onFooterVisible requests page + 1.
	 */
	public int page = 1;
	public String searchText;
	/**
	 * Becomes false after an empty first page. On later pages it stays true only while a page has
	 * as many results as the first one: with 20 first-page results, a 12-result page sets it false
	 * and stops further paging.
	 */
	public boolean hasResults = true;
	public boolean hasNextPage = false;
	/**
	 * Size of the first page, the reference count for the check above.
	 */
	public int resultCount = 0;
	/**
	 * Tells handleSearchError whether to show the connection panel or only hide the footer.
	 */
	public boolean isFirstPageLoad = true;

	/**
	 * Cleared before each first-page request, which disposes pending requests so a stale response
	 * from an earlier query is not delivered.
	 */
	public CompositeDisposable disposables = new CompositeDisposable();

	public DATE_FILTER dateFilter = DATE_FILTER.DATE_FILTER_ANY_TIME;
	/**
	 * Snapshot of the filters used by the last first-page request, compared by hasFilterChanged.
	 */
	public List<String> midFilters = new ArrayList<>();

	@Nullable
	public SearchArticlesAdapter.OnClickListener listener;

	public View.OnClickListener filtersClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			activity.pushFragmentToBackStack(new ArticlesFiltersFragment());
		}
	};

	public View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Passing retry as true reloads page 1 even when the text and filters are unchanged.
			launchSearch(searchText, 1, true);
		}
	};

	public SearchArticlesView(@NonNull KSRootActivity activity, @Nullable SearchArticlesAdapter.OnClickListener listener)
	{
		super(activity);
		this.activity = activity;
		this.listener = listener;
		// Attaching to this view is required before the findViewById calls below can find the
		// children.
		LayoutInflater.from(activity).inflate(R.layout.search_article_view, this, true);
		setBackgroundColor(Color.parseColor("#f4f4f4"));

		recyclerView = findViewById(R.id.recyclerViewArticles);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter = new SearchArticlesAdapter(this.activity, listener, this);
    	recyclerView.setAdapter(adapter);

    	noResultText = findViewById(R.id.textViewNoResult);
    	newSearchButton = findViewById(R.id.buttonNewSearch);
		View connectionView = findViewById(R.id.viewPbConnection);
		View buttonRefresh = connectionView.findViewById(R.id.buttonRefresh);
		buttonRefresh.setOnClickListener(retryClickListener);

        findViewById(R.id.floatingButton).setOnClickListener(filtersClickListener);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        ViewUtils.setIndterminateProgressColor(progressBar, Color.BLACK);

		mSuggestionsView = findViewById(R.id.viewNoResults).findViewById(R.id.viewSuggestions);
		suggestionsLayout = mSuggestionsView.findViewById(R.id.layoutSuggestions);

		stateViews[STATE_NONE] = null;
		stateViews[STATE_RESULTS] = recyclerView;
		stateViews[STATE_NO_RESULTS] = findViewById(R.id.viewNoResults);
		stateViews[STATE_CONNECTIVITY] = connectionView;
		stateViews[STATE_LOADER] = progressBar;

		// Restores the state kept by SearchManager: results if any were stored, the no-results
		// panel if a text exists without results, otherwise the empty state.
		if(!TextUtils.isEmpty(searchManager.getSearchText()))
		{
			searchText = searchManager.getSearchText();
			if(!searchManager.getArticlesResults().isEmpty())
			{
				adapter.setData(searchManager.getArticlesResults());
				setCurrentView(STATE_RESULTS);
			}
			else
			{
				setCurrentView(STATE_NO_RESULTS);
			}
		}
		else
		{
			setCurrentView(STATE_NONE);
		}

		newSearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (listener != null) {
					listener.onSearchArticleNewSearch();
				}
				setCurrentView(STATE_NONE);
			}
		});

		// Walks only the children present now, so list rows and suggestion views added later do
		// not get the keyboard-closing listener.
		setupParent(this, listener);
    }

	public final boolean hasFilterChanged()
	{
		// The date filter is compared by identity and the mid filters with List.equals, so the
		// same values in a different order count as a change.
		return this.dateFilter != this.searchManager.getDateFilter()
				|| !this.midFilters.equals(this.searchManager.getMidFilters());
	}

	/**
	 * A failing first page shows the retry panel; a failing later page only hides the loading
	 * footer and keeps the rows already shown.
	 */
	public final void handleSearchError(SearchResponse searchResponse) {
		if (isFirstPageLoad) {
			setCurrentView(STATE_CONNECTIVITY);
		} else {
			adapter.notifyFooterVisible(false);
		}
    }

    public final void handleSearchResponse(SearchResponse searchResponse) {
        if (searchResponse	!= null) {
            page = searchResponse.getPage();
            final List<SearchResult> searchResults = searchResponse.getResults();
            // Suggestions are hidden first and shown again only when an empty first page brings
            // some.
            ViewUtils.switchVisibility(mSuggestionsView, View.INVISIBLE);
            // With 3 pages in total, page 2 gives true and page 3 gives false.
            hasNextPage = searchResponse.getNbPages() > searchResponse.getPage();
            if (searchResponse.getPage() == 1) {
				if (searchResults.isEmpty()) {
					hasResults = false;
					searchManager.clearArticlesResults();
					setCurrentView(STATE_NO_RESULTS);
                    final List<SearchSuggestion> suggestions = searchResponse.getSuggestions();
                    if (suggestions != null && !suggestions.isEmpty()) {
                        showSuggestions(suggestions);
                        ViewUtils.switchVisibility(mSuggestionsView, View.VISIBLE);
                    }
				}
				else {
					resultCount = searchResults.size();
					hasResults = true;
					searchManager.checkSearchResults(searchResults);
					adapter.setData(searchResults);
					// Stores the adapter's full list, so a later constructor can restore it.
					searchManager.setArticlesResults(adapter.getData());
					setCurrentView(STATE_RESULTS);
				}
			}
			else {
				// A later page does not change resultCount, so each following page is measured
				// against the first page's size.
				hasResults = (resultCount == searchResults.size()) ? true : false;
				searchManager.checkSearchResults(searchResults);
				adapter.addData(searchResults);
				searchManager.setArticlesResults(adapter.getData());
			}
            // The footer is shown only when another page exists; showing it is what triggers
            // onFooterVisible.
            adapter.notifyFooterVisible(hasNextPage);
        }
    }

	@Override
	public void onDestroy()
	{
		// Disposing first stops any pending response from reaching views after the activity
		// reference is dropped.
		disposables.clear();
		this.activity = null;
    	newSearchButton.setOnClickListener(null);
		adapter.destroy();
		recyclerView.setAdapter(null);
		listener = null;
	}

	@Override
	public int getType()
	{
		return 1;
	}

	@Override
	public void onClickSearch(String text)
	{
		launchSearch(text, 1, false);
	}

    @Override
    public void onFooterVisible()
    {
        launchSearch(searchText, page+1, false);
    }

    @Override
    public void accept(SearchResponse searchResponse, Throwable throwable) throws Exception
    {
        // A non-null throwable means the request failed, whatever searchResponse holds.
        if (throwable != null) {
        	handleSearchError(searchResponse);
        }
        else {
        	handleSearchResponse(searchResponse);
        }
    }

	public final void showSuggestions(List<SearchSuggestion> suggestions) {
		suggestionsLayout.removeAllViews();
		// Shows at most the limit set in the app configuration, and fewer when fewer suggestions
		// arrive.
		for (int i = 0; i < suggestions.size() && i < activity.getAppConfiguration().searchArticleSuggestionsLimit(); i++) {
			final SearchSuggestion suggestion = suggestions.get(i);
			final TextView textView = new TextView(activity);
			textView.setText(suggestion.getText());
			textView.setPadding(40,40,40,40);

			FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(50, 40);
			textView.setLayoutParams(layoutParams);

			textView.setTextColor(Color.BLUE);
			// getDimension returns pixels, so the size is set in pixel units so that it is not
			// scaled again.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.search_text_size_default));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The suggestion text is passed to the listener; this view does not start
						// the search itself.
						listener.onClickArticleSuggestion(suggestion.getText());
					}
				}
			});
			suggestionsLayout.addView(textView);
		}
	}

	@Override
	public void onTextChanged(String text) {
    	//Articles are only searched on an explicit search request
	}

	@Override
	public void onResume(String searchText) {
		//We start the articles search
		launchSearch(searchText, 1, false);
	}

	/**
	 * An empty or null text does nothing. Page 1 is requested only when the text or filters
	 * changed, the retry panel is showing, or retry is set; otherwise the footer is just hidden.
	 * Later pages need page above 1, results so far, the same text and a next page.
	 */
	public final void launchSearch(final String searchText, final int page, boolean retry)
	{
		if(!TextUtils.isEmpty(searchText))
		{
			if(page == 1)
			{
				//We don't search the same search text twice
				if(!searchText.equals(this.searchText) || hasFilterChanged() || currentView == STATE_CONNECTIVITY || retry) {
					this.searchText = searchText;
					//Start the loader
					setCurrentView(STATE_LOADER);
					// Takes the filter snapshot before the request, so hasFilterChanged later
					// compares against the filters this request used.
					updateCurrentFilters();
					disposables.clear();
					isFirstPageLoad = true;
					disposables.add(this.searchManager.launchArticlesRequest(searchText, page).subscribe(this));
				}
				else {
					adapter.notifyFooterVisible(false);
				}
			}
			else
			{
				if(page > 1 && hasResults && searchText.equals(this.searchText) && hasNextPage) {
					isFirstPageLoad = false;
					// Earlier requests are not cleared here, so a page request runs alongside any
					// still pending.
					disposables.add(this.searchManager.launchArticlesRequest(searchText, page).subscribe(this));
				}
				else {
					adapter.notifyFooterVisible(false);
				}
			}
		}
	}

	public void setCurrentView(int view)
	{
		if(view == STATE_NO_RESULTS) {
			// The message is refreshed on every call, even when the panel is already showing,
			// using the manager's text rather than searchText.
			noResultText.setText(activity.getString(R.string.search_no_results, searchManager.getSearchText()));
		}

		if(currentView != view)
		{
			currentView = view;
			int count = stateViews.length;
		    for(int i = 0; i < count; i++)
		    {
		    	View pageView = stateViews[i];

		    	if(pageView != null)
		    	{
		    		// INVISIBLE keeps the hidden panels' layout space, unlike GONE.
		    		pageView.setVisibility(view == i ? VISIBLE : INVISIBLE);
		    	}
		    }
		}
	}

	/**
	 * Sets the keyboard-closing touch listener on the view and recursively on each child at any
	 * depth, except EditText views.
	 */
	public void setupParent(View view, @Nullable final SearchArticlesAdapter.OnClickListener listener)
	{
		// If the parent is an EditText, then we do nothing. Otherwise, we set a touch closes the keyboard
		if(!(view instanceof EditText)) {
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (listener != null) {
						listener.onCloseKeyboard();
					}
					// Returning false leaves the touch unconsumed, so normal click and scroll
					// handling still runs.
					return false;
				}
			});
		}

		//If the view is a group view, we visit all its children to set the "touch closes keyboard" listener
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupParent(innerView, listener);
			}
		}
	}

	public void updateCurrentFilters() {
		this.dateFilter = this.searchManager.getDateFilter();
		// Copies into this view's own list instead of keeping the manager's list, so later changes
		// there show up in hasFilterChanged.
		this.midFilters.clear();
		this.midFilters.addAll(this.searchManager.getMidFilters());
	}
}
