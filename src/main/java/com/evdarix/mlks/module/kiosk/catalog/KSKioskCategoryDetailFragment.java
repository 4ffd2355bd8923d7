/*
 * Shows the titles of one category as a grid. The category is identified by its objectId, which
 * arrives in the arguments, is kept in saved state, and is looked up in Realm again in onCreate.
 * The category's titles RealmList backs an auto-updating RealmRecyclerViewAdapter. The span count
 * of the grid layout manager is recomputed whenever the measured size changes. Tapping a title
 * emits a KSEvent and pushes a title pager for that category and title onto the root activity.
 */
package com.evdarix.mlks.module.kiosk.catalog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarix.lib.mlkc.model.KCCategory;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.utilities.Utils;
import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.events.KSEvent;
import com.evdarix.mlks.core.ui.ads.KSINativeAdView;
import com.evdarix.mlks.core.ui.ads.KSNativeAdViewHolder;
import com.evdarix.mlks.module.base.KSFragment;
import com.evdarix.mlks.module.kiosk.KSTitlePagerFragment;
import com.evdarix.mlks.module.kiosk.catalog.views.KSKioskCatalogCategoryTitleView;

import io.realm.RealmList;
import io.realm.RealmRecyclerViewAdapter;

import java.util.HashMap;
import java.util.Map;

public final class KSKioskCategoryDetailFragment extends KSFragment {

    @NonNull
    public static final String TAG = KSKioskCategoryDetailFragment.class.getSimpleName();

    @NonNull
    private static final String CATEGORY_OBJECT_ID_KEY = "CATEGORY_OBJECT_ID_KEY";

    @Nullable
    public String categoryObjectId;
    @Nullable
    public KCCategory category;
    @Nullable
    public RecyclerView recyclerView;
    @Nullable
    public RealmList<KCTitle> titles;

    // newInstance

    @NonNull
    public static KSKioskCategoryDetailFragment newInstance(@NonNull KCCategory category) {

        final KSKioskCategoryDetailFragment fragment = new KSKioskCategoryDetailFragment();
        final Bundle args = new Bundle();
        args.putString(CATEGORY_OBJECT_ID_KEY, category.getObjectId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // On a restore the id comes from saved state, which onSaveInstanceState writes; otherwise
        // it comes from the arguments. With neither, the id stays null.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                categoryObjectId = args.getString(CATEGORY_OBJECT_ID_KEY);
            }
        } else {
            categoryObjectId = savedInstanceState.getString(CATEGORY_OBJECT_ID_KEY);
        }

        category = Utils.getRealmInstance().where(KCCategory.class).equalTo("objectId", categoryObjectId).findFirst();
        // When no category matches, titles stays null and the adapter is built with a null list.
        if (category != null) {
            titles = category.getTitles();
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Sets the activity title to the category name, which is null while category or
            // mRootActivity is null.
            activity.setTitle(getTitle(activity.getApplicationContext()));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mRootActivity == null) {
            return null;
        }

        final KSConfiguration appConfiguration = mRootActivity.getAppConfiguration();
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        recyclerView = new RecyclerView(context) {

            // Starting at -1 ensures the first measure always computes the span count.
            private int lastWidth = -1;
            private int lastHeight = -1;

            // View

            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = MeasureSpec.getSize(heightMeasureSpec);

                if (w != lastWidth || h != lastHeight) {

                    lastWidth = w;
                    lastHeight = h;

                    // Column count is the width divided by the configured cell width, clamped to
                    // at least 1. Example: width 1080 and cell width 300 give 3 columns, while
                    // width 250 gives 0, which is clamped to 1. This runs before super.onMeasure
                    // so the same pass uses the new span count.
                    int cellCountY = (int) Math.floor(w / appConfiguration.issueViewCellWidth(context));
                    if (recyclerView != null) {
                        ((GridLayoutManager)recyclerView.getLayoutManager()).setSpanCount(cellCountY < 1 ? 1 : cellCountY);
                    }

                }

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };

        // Large-thumbnail mode adds only top padding.
        if (appConfiguration.catalogLargeThumbnails()) {
            int padding = appConfiguration.themeDefaultPadding(context);
            recyclerView.setPadding(0, padding, 0, 0);
        }
        // Starts with one span; onMeasure replaces it with the measured column count.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        // The true argument turns on auto-update, so changes to the titles list refresh the grid.
        recyclerView.setAdapter(new RealmRecyclerViewAdapter<KCTitle, RecyclerView.ViewHolder>(titles, true) {

            @Override
            public int getItemCount() {
                return super.getItemCount();
            }

            @Override
            public int getItemViewType(int position) {
                // A single view type means onCreateViewHolder builds a title view for every row.
                return 0;
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

                if (holder instanceof KSKioskCatalogCategoryTitleView.Holder) {

                    final KSKioskCatalogCategoryTitleView titleView = ((KSKioskCatalogCategoryTitleView.Holder)holder).getTitleView();
                    // Guards against a position past the end of the list, in which case the view
                    // keeps whatever title it held.
                    if (titles != null && titles.size() > position) {
                        titleView.setTitle(titles.get(position));
                    }
                    // A new listener is set on each bind and reads titleView.getTitle() at click
                    // time, so it acts on the title currently bound.
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Does nothing while the category could not be found.
                            if (category == null) {
                                return;
                            }

                            FragmentActivity activity = getActivity();
                            if (activity instanceof  KSRootActivity) {

                                if (titleView.getTitle() != null) {

                                    // The event carries the title's mid under "title" and is
                                    // emitted before the pager is pushed.
                                    Map<String, Object> info = new HashMap<>(1);
                                    info.put("title", titleView.getTitle().getMid());
                                    mRootActivity.getKSEvents().onNext(new KSEvent(KSEvent.Event.CATEGORY_DETAIL_ON_CLICK_TITLE, info));

                                    ((KSRootActivity)activity).pushFragment(KSTitlePagerFragment.newInstance(category, titleView.getTitle()));
                                }
                            }
                        }
                    });

                } else if (holder instanceof KSNativeAdViewHolder) {

                    KSNativeAdViewHolder adHolder = (KSNativeAdViewHolder)holder;
                    if (adHolder.getView() instanceof KSINativeAdView) {
                        if (!((KSINativeAdView)adHolder.getView()).isLoaded()) {
                            ((KSINativeAdView)adHolder.getView()).load(null, null);
                        }
                    }
                }
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                final KSKioskCatalogCategoryTitleView titleView = new KSKioskCatalogCategoryTitleView(mRootActivity);
                titleView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    appConfiguration.issueViewCellHeight(context)
                ));
                return new KSKioskCatalogCategoryTitleView.Holder(titleView);
            }

            @Override
            public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
                super.onViewRecycled(holder);

                // Calls each view's recycle() as its holder is recycled.
                if (holder instanceof KSKioskCatalogCategoryTitleView.Holder) {

                    ((KSKioskCatalogCategoryTitleView.Holder)holder).getTitleView().recycle();

                } else if (holder instanceof KSNativeAdViewHolder) {

                    KSNativeAdViewHolder adHolder = (KSNativeAdViewHolder)holder;
                    if (adHolder.getView() instanceof KSINativeAdView) {
                        ((KSINativeAdView)adHolder.getView()).recycle();
                    }
                }
            }
        });

        return recyclerView;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        // Returns null when the category is missing or there is no root activity.
        return category != null && mRootActivity != null ? mRootActivity.getAppConfiguration().categoryName(category) : null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);

        // Writes the id so onCreate's restore path can find the category again.
        outState.putString(CATEGORY_OBJECT_ID_KEY, categoryObjectId);
    }
}
