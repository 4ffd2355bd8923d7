/*
 * Runs a search screen as a dialog fragment: a tabbed ViewPager whose pages are ISearchView
 * objects from SearchPagerAdapter, with a SearchEditText above them. Text edits and search clicks
 * from the edit text go to whichever page is current, and selecting a page hands that page the
 * current text through onResume. The SearchManager from getInstance is initialised when the view
 * is built and given every text change. It is cleared on destroy, together with the pager adapter.
 * Clicks from the title and article result lists come back here to push a title pager fragment,
 * refill the text box, or reopen the keyboard.
 */
package com.evdarix.mlks.core.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evdarix.lib.mlkc.model.KCCategory;
import com.evdarix.lib.mlkc.model.KCIssueArticle;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.mlks.R;
import com.evdarix.mlks.core.events.KSEvent;
import com.evdarix.mlks.core.ui.search.articles.SearchArticlesAdapter;
import com.evdarix.mlks.core.ui.search.manager.SearchManager;
import com.evdarix.mlks.core.ui.search.titles.SearchTitlesAdapter;
import com.evdarix.mlks.core.ui.search.views.SearchEditText;
import com.evdarix.mlks.module.base.KSDialogFragment;
import com.evdarix.mlks.module.kiosk.KSTitlePagerFragment;

import java.util.HashMap;
import java.util.Map;

import searchpager.SearchPagerAdapter;

public class KSSearchFragment extends KSDialogFragment implements ViewPager.OnPageChangeListener,
        SearchEditText.TextListener, SearchTitlesAdapter.OnClickListener, SearchArticlesAdapter.OnClickListener {

  public ViewPager viewPager;
  public SearchPagerAdapter pagerAdapter;
  public SearchEditText searchEditText;
  public SearchManager searchManager;

  @Nullable
  @Override
  public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Without a root activity nothing can be set up, so no view is returned and every field stays
    // null; this is why onDestroy and onCloseKeyboard check for null.
    if (mRootActivity == null)
      return null;
    searchManager = SearchManager.getInstance();
    searchManager.init(mRootActivity, mRootActivity.getKCContext());

    View view = inflater.inflate(R.layout.search_fragment, container, false);
    TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
    viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    // The fragment is passed twice because it implements both result-list click listener
    // interfaces.
    pagerAdapter = new SearchPagerAdapter(mRootActivity, this, this);

    tabLayout.setupWithViewPager(viewPager, true);
    // With fewer than two pages the strip would hold a single tab, so it is hidden.
    if (pagerAdapter.getCount() < 2)
      tabLayout.setVisibility(View.GONE);

    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(this);

    searchEditText = view.findViewById(R.id.editText);
    searchEditText.setListener(this);

    // Walks the whole inflated tree so that touching anywhere outside a text field closes the
    // keyboard.
    setupParent(view);

    return view;
  }

  /**
   * Recurses depth-first through ViewGroup children and gives every view except EditText instances
   * a touch listener. That listener replaces any touch listener the view already had. It returns
   * false so the touch still reaches the view's normal handling.
   */
  public void setupParent(View view) {
    // Set up touch listener for non-text box views to hide keyboard.
    if (!(view instanceof EditText)) {
      view.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (searchEditText != null)
            searchEditText.closeKeyboard();
          return false;
        }
      });
    }

    // If a layout container, iterate over children and seed recursion.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View innerView = ((ViewGroup) view).getChildAt(i);
        setupParent(innerView);
      }
    }
  }

  @Override
  public boolean isBackIconDisplayed() {
    return true;
  }

  @Override
  public @Nullable
  String getTitle(@NonNull Context context) {
    return context.getString(R.string.search_title);
  }

  @Override
  public void onPageScrolled(int i, float v, int i1) {

  }

  @Override
  public void onPageSelected(int position) {
    ISearchView view = pagerAdapter.getSearchView(position);
    if (view != null) {
      view.onResume(searchEditText.getText());
    }
  }

  @Override
  public void onPageScrollStateChanged(int i) {

  }

  @Override
  public void onSearchTextChanged(String text) {
    ISearchView view = pagerAdapter.getSearchView(viewPager.getCurrentItem());
    // Only a page of type 0 gets live updates on every keystroke; other pages see the text only on
    // a search click or when they are selected.
    if (view != null && view.getType() == 0)
      view.onTextChanged(searchEditText.getText());

    // The manager is updated whatever page is shown, so its text follows every edit.
    searchManager.setSearchText(text);
  }

  @Override
  public void onSearchClick(String text) {
    performSearch(text);
  }

  /**
   * Searches on the current page only when the text is non-empty, and shows a toast otherwise.
   * When the current page has no view, nothing happens, not even the toast. The check is on the
   * argument, but the query is read from the edit text, so callers set the box first, as
   * onClickArticleSuggestion does.
   */
  public final void performSearch(String text) {
    ISearchView view = pagerAdapter.getSearchView(viewPager.getCurrentItem());
    if (view != null) {
      if (!TextUtils.isEmpty(text)) {
        view.onClickSearch(searchEditText.getText());
        searchEditText.closeKeyboard();
      } else
        Toast.makeText(mRootActivity, R.string.search_err_text_empty, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onDestroy() {
    // Either may be null when onCreateContentView returned early.
    if (pagerAdapter != null)
      pagerAdapter.destroy();
    if (searchManager != null)
      searchManager.clear();

    super.onDestroy();
  }

  @Override
  public void onClickTitleNewSearch() {
    searchEditText.setText("");
  }

  @Override
  public void onSearchClickTitle(@NonNull KCTitle title) {
    // The first category is cast to KCCategory for the title pager, so a title without categories
    // is ignored without feedback.
    if (mRootActivity != null && title.getCategories() != null) {
      searchEditText.closeKeyboard();

      mRootActivity.pushFragment(KSTitlePagerFragment.newInstance((KCCategory) title.getCategories().first(), title),
              "SEARCH_FRAGMENT_TAG");

      Map<String, Object> properties = new HashMap<>(1);
      properties.put("titleMid", title.getMid());
      mRootActivity.getKSEvents().onNext(new KSEvent(KSEvent.Event.SEARCH_TITLE_ON_CLICK_TITLE, properties));
    }
  }

  @Override
  public void onSearchClickArticle(KCIssueArticle article) {
  }

  @Override
  public void onClickArticleSuggestion(String text) {
    searchEditText.setText(text);
    performSearch(text);
  }

  @Override
  public void onCloseKeyboard() {
    if (searchEditText != null)
      searchEditText.closeKeyboard();
  }

  @Override
  public void onSearchArticleNewSearch() {
    // Unlike onClickTitleNewSearch, which only clears the box, this also reopens the keyboard.
    searchEditText.setText("");
    searchEditText.openKeyboard();
  }
}
