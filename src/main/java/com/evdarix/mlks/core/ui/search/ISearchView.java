package com.evdarix.mlks.core.ui.search;

/**
 * A page of the search screen. Type 0 follows the text as it is typed; others search when asked.
 */
public interface ISearchView {

    int getType();

    void onResume(String text);

    void onTextChanged(String text);

    void onClickSearch(String text);

    void onDestroy();
}
