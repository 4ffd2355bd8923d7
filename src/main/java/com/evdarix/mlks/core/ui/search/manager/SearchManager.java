/*
 * Holds one process-wide search state that the search pages read and write, and turns it into
 * article requests and issue actions. The filter screen reads getArticlesFilters and hands the
 * edited rows back to saveArticleFilters; the next launchArticlesRequest then sends the saved date
 * range and title mids. The results page passes each batch of results to setArticlesResults and
 * checkSearchResults. init must run before any request or filter list, because both reach the
 * platform through kcContext. The text, filters and results stay until clear() resets them all.
 */
package com.evdarix.mlks.core.ui.search.manager;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.RequestContext;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.api.search.response.SearchResponse;
import com.evdarix.lib.mlkc.model.api.search.response.SearchResult;
import com.evdarix.lib.mlkc.operations.apirequest.KCAPIRequestOperation;
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation;
import com.evdarix.lib.mlkc.operations.standard.KCGetIssueOperation;
import com.evdarix.lib.mlkc.utilities.Utils;
import com.evdarix.mlks.R;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.ui.search.articles.filters.DATE_FILTER;
import com.evdarix.mlks.core.ui.search.articles.filters.Item;
import com.evdarix.mlks.utils.KSActionsUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The search screen's state, shared by its pages: the text, the article filters (a date range and
 * titles) and the articles found so far. Articles are searched on the platform (service "article",
 * method "search", the filters as parameters); a result opens or downloads its issue.
 */
public final class SearchManager {

    /**
     * Created on the first getInstance call; the synchronized accessor keeps two threads from
     * making two instances.
     */
    private static SearchManager instance;

    @NonNull
    public static synchronized SearchManager getInstance() {
        if (instance == null) {
            instance = new SearchManager();
        }
        return instance;
    }

    /**
     * Null until init; while it is null, checkSearchResults returns early and article requests
     * fail.
     */
    @Nullable
    public KCContext kcContext;
    @Nullable
    public String searchText;
    @NonNull
    public DATE_FILTER dateFilter = DATE_FILTER.DATE_FILTER_ANY_TIME;
    /**
     * Title mids the search is limited to; an empty list means all titles.
     */
    @NonNull
    public final List<String> midFilters = new ArrayList<>();
    /**
     * The same live list is handed out by getArticlesResults, so callers see and can change its
     * contents.
     */
    @NonNull
    public final List<SearchResult> articlesResults = new ArrayList<>();

    public void init(@NonNull KSRootActivity activity, @NonNull KCContext kcContext) {
        this.kcContext = kcContext;
    }

    public void setSearchText(@Nullable String searchText) {
        this.searchText = searchText;
    }

    @Nullable
    public String getSearchText() {
        return searchText;
    }

    public void clear() {
        searchText = null;
        dateFilter = DATE_FILTER.DATE_FILTER_ANY_TIME;
        midFilters.clear();
        articlesResults.clear();
    }

    @NonNull
    public DATE_FILTER getDateFilter() {
        return dateFilter;
    }

    @NonNull
    public List<String> getMidFilters() {
        // A copy, so callers cannot change the saved filters through it.
        return new ArrayList<>(midFilters);
    }

    /**
     * The filter list: the date ranges, then "all titles" and each title of the catalogue, the
     * current choices checked.
     */
    @NonNull
    public List<Item> getArticlesFilters() {
        List<Item> items = new ArrayList<>();
        items.add(new Item(R.string.search_filter_date_header));
        // Indexed by ordinal, so these four texts must stay in the same order as the DATE_FILTER
        // constants.
        int[] texts = {R.string.search_filter_any_time, R.string.search_filter_last_week,
                R.string.search_filter_last_month, R.string.search_filter_last_year};
        for (DATE_FILTER filter : DATE_FILTER.values()) {
            Item item = new Item(texts[filter.ordinal()], filter);
            item.isChecked = filter == dateFilter;
            items.add(item);
        }
        items.add(new Item(R.string.search_filter_titles_header));
        String allTitles = kcContext.getAndroidContext().getString(R.string.fragment_library_page_filter_all_titles);
        // The "all titles" row is checked exactly when no title mid is saved.
        items.add(new Item(allTitles, null, midFilters.isEmpty(), true));
        // Only catalogue titles, sorted by name; each row is checked when its mid is among the
        // saved filters.
        for (KCTitle title : Utils.getRealmInstance().where(KCTitle.class).equalTo("inCatalog", true).findAll().sort("name")) {
            items.add(new Item(title.getName(), title.getMid(), midFilters.contains(title.getMid()), false));
        }
        return items;
    }

    /**
     * Rebuilds the saved filters from the edited rows. The checked date row sets dateFilter, and
     * if several are checked the last one wins. Each checked title row except "all titles" adds
     * its mid. With no checked date row the date range stays as it was; with only "all titles"
     * checked the title list ends empty, which means no title limit.
     */
    public void saveArticleFilters(@NonNull List<Item> items) {
        midFilters.clear();
        for (Item item : items) {
            if (item.isChecked && item.type == Item.ITEM_TYPE_DATE_FILTER) {
                dateFilter = item.dateFilter;
            } else if (item.isChecked && item.type == Item.ITEM_TYPE_TITLE_FILTER && !item.isAllTitlesFilter) {
                midFilters.add(item.titleMid);
            }
        }
    }

    @NonNull
    public List<SearchResult> getArticlesResults() {
        return articlesResults;
    }

    public void setArticlesResults(@NonNull List<SearchResult> results) {
        // Guards against being passed this same list, since clearing it first would also empty the
        // source and leave no results.
        if (results != articlesResults) {
            articlesResults.clear();
            articlesResults.addAll(results);
        }
    }

    public void clearArticlesResults() {
        articlesResults.clear();
    }

    /**
     * Fetches the issues of the results that are not on the device yet, so they can be opened.
     */
    public void checkSearchResults(@NonNull List<SearchResult> results) {
        if (kcContext == null) {
            return;
        }
        for (SearchResult result : results) {
            // One local lookup per result; only issues missing from the device database are
            // fetched.
            if (Utils.getRealmInstance().where(KCIssue.class).equalTo("mid", result.getIssueMid()).findFirst() == null) {
                kcContext.enqueueOperation(new KCGetIssueOperation(kcContext, result.getIssueMid()));
            }
        }
    }

    /**
     * One page (from 1) of the articles matching the text and the filters.
     */
    @NonNull
    public Single<SearchResponse> launchArticlesRequest(@NonNull String text, int page) {
        // The context, a copy of the title filters and the date range are read now. The Single
        // therefore sends the filters as they were at this call even if it is subscribed later.
        // Each subscription enqueues its own request, and results arrive on the Android main
        // thread.
        KCContext context = kcContext;
        List<String> titles = getMidFilters();
        DATE_FILTER date = dateFilter;
        return Single.<SearchResponse>create(emitter -> {
            if (context == null) {
                emitter.onError(new IllegalStateException("Search manager not initialised"));
                return;
            }
            KCAPIRequestOperation request = new KCAPIRequestOperation(context, "article", "search");
            request.addParam("query", text);
            request.addParam("page", page);
            // Zero when the filter is any time.
            request.addParam("max_age_days", date.days);
            request.addParam("titles", titles);
            request.setListener(new KCBaseOperation.Listener<KCAPIRequestOperation, KCAPIRequestOperation.Response>() {
                @Override
                public void onSuccess(KCAPIRequestOperation operation, KCAPIRequestOperation.Response response) {
                    try {
                        // A body Gson cannot map throws here and is reported as an error instead
                        // of escaping the listener.
                        emitter.onSuccess(new Gson().fromJson(response.getValue(), SearchResponse.class));
                    } catch (RuntimeException e) {
                        // tryOnError does not route the error to RxJava's global handler when the
                        // subscriber has already disposed.
                        emitter.tryOnError(e);
                    }
                }

                @Override
                public void onFailure(KCAPIRequestOperation operation, KCBaseOperation.Error error) {
                    emitter.tryOnError(new Exception("Article search failed: " + error));
                }
            });
            context.enqueueOperation(request);
        }).observeOn(AndroidSchedulers.mainThread());
    }

    public void onMainAction(@NonNull KSRootActivity activity, @NonNull String issueMid, @Nullable ImageView imageView) {
        // Without an article mid, the issue opens with no article target.
        onMainAction(activity, issueMid, null, imageView);
    }

    /**
     * Opens (or downloads, or buys) the result's issue, at the article when one is given.
     */
    public void onMainAction(@NonNull KSRootActivity activity, @NonNull String issueMid, @Nullable String articleMid,
                             @Nullable ImageView imageView) {
        // When the issue is not in the local database nothing happens; checkSearchResults is what
        // fetches missing issues.
        KCIssue issue = Utils.getRealmInstance().where(KCIssue.class).equalTo("mid", issueMid).findFirst();
        if (issue != null) {
            KSActionsUtils.requestIssueContent(activity, issue,
                    new RequestContext(RequestContext.NONE, articleMid, RequestContext.READER_TARGET_PAGE_UNSET, null), imageView);
        }
    }
}
