/*
 * Feeds a ViewPager with up to two search pages, titles first and then articles, each added only
 * when the app configuration enables it. views and titles are filled together, so one position
 * picks both a page and its tab title. Each page object is itself the View that the pager adds and
 * removes. destroy calls onDestroy on every page and then empties the page list.
 */
package searchpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.evdarix.mlks.R;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.ui.search.ISearchView;
import com.evdarix.mlks.core.ui.search.articles.SearchArticlesAdapter;
import com.evdarix.mlks.core.ui.search.articles.SearchArticlesView;
import com.evdarix.mlks.core.ui.search.titles.SearchTitlesAdapter;
import com.evdarix.mlks.core.ui.search.titles.SearchTitlesView;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen's pages: titles and articles, each when the configuration enables it.
 */
public class SearchPagerAdapter extends PagerAdapter {

    /**
     * Entries must be View subclasses, because instantiateItem casts them to View.
     */
    @NonNull
    public final List<ISearchView> views = new ArrayList<>();
    @NonNull
    public final List<String> titles = new ArrayList<>();

    public SearchPagerAdapter(@NonNull KSRootActivity activity, @Nullable SearchTitlesAdapter.OnClickListener titlesListener,
                              @Nullable SearchArticlesAdapter.OnClickListener articlesListener) {
        if (activity.getAppConfiguration().searchTitleEnabled()) {
            views.add(new SearchTitlesView(activity, titlesListener));
            titles.add(activity.getString(R.string.search_titles_tab));
        }
        if (activity.getAppConfiguration().searchArticleEnabled()) {
            views.add(new SearchArticlesView(activity, articlesListener));
            titles.add(activity.getString(R.string.search_articles_tab));
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Nullable
    public ISearchView getSearchView(int position) {
        // Returns null for any position outside the list, which means every position when no page
        // is enabled.
        return position >= 0 && position < views.size() ? views.get(position) : null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so identity is the match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = (View) views.get(position);
        // Pages are kept for the adapter's lifetime; they are only attached here and detached in
        // destroyItem, never rebuilt.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public void destroy() {
        for (ISearchView view : views) {
            view.onDestroy();
        }
        views.clear();
    }
}
