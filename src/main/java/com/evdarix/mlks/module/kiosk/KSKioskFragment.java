/*
 * Hosts the kiosk screen. It picks a child fragment, either a title pager for one category or the
 * multi-category catalog, and swaps it into a FrameLayout built in code that also holds a
 * centered, theme-tinted progress bar. The choice comes from the configured kiosk display mode and
 * from Realm category results queried once in onCreate. A change listener is attached between
 * onStart and onStop, so each category change while started re-runs attachContentFragment. A GDPR
 * view is added to the parent in onViewCreated and removed from it in onDestroyView.
 */
package com.evdarix.mlks.module.kiosk;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdarix.lib.mlkc.model.KCCategory;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.utilities.Utils;
import com.evdarix.mlks.R;
import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.module.base.KSFragment;
import com.evdarix.mlks.module.base.KSModuleContainerInterface;
import com.evdarix.mlks.module.kiosk.catalog.KSKioskCatalogFragment;
import com.evdarix.mlks.utils.GDPRUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import javax.annotation.ParametersAreNonnullByDefault;

import org.jetbrains.annotations.NotNull;

public final class KSKioskFragment extends KSFragment implements KSModuleContainerInterface, RealmChangeListener<RealmResults<KCCategory>> {

    /**
     * Generated once when the class loads and shared by every instance; the child fragment
     * transaction targets this id.
     */
    public static final int containerId = View.generateViewId();
    /**
     * SINGLE_CATEGORY, MULTI_CATEGORIES and AUTO are compared against the configured
     * kioskDisplayMode in attachContentFragment.
     */
    public static final int SINGLE_CATEGORY = 0;
    public static final int MULTI_CATEGORIES = 1;
    public static final int AUTO = 2;

    @Nullable
    public FrameLayout containerLayout;
    @Nullable
    public RealmResults<KCCategory> categoryResults;
    @Nullable
    public Fragment currentFragment;

    /**
     * True only after a transaction was committed, so a recreated view does not commit another
     * child while the first is still held by the child fragment manager.
     */
    public boolean contentAttached = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The guard skips the query when the field already holds results. Sorting by "position"
        // ascending makes first() the lowest-positioned category.
        if (categoryResults == null) {
            categoryResults = Utils.getRealmInstance().where(KCCategory.class).findAll().sort("position");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final KSRootActivity rootActivity = mRootActivity;
        // No view is returned when the fragment has no root activity or context.
        if (rootActivity == null) {
            return null;
        }

        final KSConfiguration appConfiguration = rootActivity.getAppConfiguration();
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        final ProgressBar progressBar = new ProgressBar(getContext());
        final ViewGroup.LayoutParams pbParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(pbParams);
        progressBar.setIndeterminate(true);
        // The drawable is copied through its ConstantState and mutated so the tint applies to this
        // bar only and not to the drawable state shared with other progress bars.
        final Drawable.ConstantState constantState = progressBar.getIndeterminateDrawable().getConstantState();
        if (constantState != null) {
            final Drawable d = constantState.newDrawable().mutate();
            d.setColorFilter(
                appConfiguration.themeMainTintColor(context),
                PorterDuff.Mode.SRC_IN
            );
            progressBar.setIndeterminateDrawable(d);
        }

        // Keeps the progress bar centered in the container
        containerLayout = new FrameLayout(context) {
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = MeasureSpec.getSize(heightMeasureSpec);
                // measure(0, 0) passes UNSPECIFIED specs, which gives the bar its natural size.
                // Example: a 1080x1920 container and a 144x144 bar give x = 468 and y = 888.
                progressBar.measure(0, 0);
                progressBar.setX((float)(w - progressBar.getMeasuredWidth()) / 2);
                progressBar.setY((float)(h - progressBar.getMeasuredHeight()) / 2);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        containerLayout.setId(containerId);
        containerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        containerLayout.setBackgroundColor(appConfiguration.themeMainBackgroundColor());
        // The bar is the first child, so the child fragment's view, added later into the same
        // container, draws over it. Until a child attaches, only the bar shows.
        containerLayout.addView(progressBar);

        if (!contentAttached) {
            contentAttached = attachContentFragment();
        }

        return containerLayout;
    }

    @Override
    public void onDestroyView() {

        // Removes the GDPR view that onViewCreated added to this same parent.
        if (requireView().getParent() instanceof ViewGroup) {
            GDPRUtils.Companion.removeView(((ViewGroup) requireView().getParent()));
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {

        super.onStart();

        // Listening only while started means changes made while stopped trigger no re-attach.
        if (categoryResults != null) {
            categoryResults.addChangeListener(this);
        }
    }

    @Override
    public void onStop() {

        super.onStop();

        if (categoryResults != null) {
            categoryResults.removeChangeListener(this);
        }
    }

    @Override
    public void onViewCreated(final View v, @Nullable final Bundle savedInstanceState) {

        super.onViewCreated(v, savedInstanceState);

        if (v.getParent() instanceof ViewGroup) {
            GDPRUtils.Companion.addGDPRUtils(getRootActivity(), ((ViewGroup) v.getParent()));
        }
    }

    /**
     * Returns true only when it committed a new child. Each branch skips a child of the type
     * already shown, so repeated notifications do not replace it. In AUTO mode, 3 categories give
     * the catalog and 1 gives an argument-less pager. With 0 categories, or invalid results,
     * nothing attaches and the progress bar stays.
     */
    public final boolean attachContentFragment() {

        final KSRootActivity rootActivity = mRootActivity;
        if (rootActivity == null) {
            return false;
        }

        KSFragment targetFragment = null;

        int kioskDisplayMode = rootActivity.getAppConfiguration().kioskDisplayMode();
        if (kioskDisplayMode == SINGLE_CATEGORY) {

            if (!(currentFragment instanceof KSTitlePagerFragment)) {
                // first() is only read when the results are valid and non-empty. Otherwise the
                // pager gets a null category and a null title, and with a category it opens on the
                // title at position 0.
                KCCategory category = (categoryResults != null && categoryResults.isValid() && !categoryResults.isEmpty()) ? categoryResults.first() : null;
                targetFragment = KSTitlePagerFragment.newInstance(category, category != null ? category.getTitles().where().equalTo("position", 0).findFirst() : null);
            }
        } else if (kioskDisplayMode == MULTI_CATEGORIES) {

            if (!(currentFragment instanceof KSKioskCatalogFragment)) {
                targetFragment = new KSKioskCatalogFragment();
            }
        } else if (kioskDisplayMode == AUTO) {

            if (categoryResults != null && categoryResults.isValid()) {
                if (categoryResults.size() > 1) {
                    if (!(currentFragment instanceof KSKioskCatalogFragment)) {
                        targetFragment = new KSKioskCatalogFragment();
                    }
                } else if (categoryResults.size() == 1 && !(currentFragment instanceof KSTitlePagerFragment)) {
                    targetFragment = new KSTitlePagerFragment();
                }
            }
        }

        // Before the first onCreateView the container is null, so this returns false and leaves
        // currentFragment unchanged.
        if (targetFragment != null && containerLayout != null) {

            currentFragment = targetFragment;

            // commit() schedules the replace rather than running it at once.
            getChildFragmentManager().beginTransaction()
                    .setReorderingAllowed(false)
                    .replace(containerLayout.getId(), currentFragment)
                    .commit();

            return true;

        } else {
            return false;
        }
    }

    @Override
    public void onChange(@ParametersAreNonnullByDefault @NotNull RealmResults<KCCategory> categories) {

        // The result overwrites contentAttached. A change that keeps the current child sets it to
        // false, so the next onCreateView calls attachContentFragment again, where the type checks
        // keep that child.
        contentAttached = attachContentFragment();
    }

    @Nullable
    @Override
    public Fragment getCurrentFragment() {

        return currentFragment;
    }

    // KSFragment

    @Override
    public String getTitle(@NonNull Context context) {

        // Uses the child's title when the child is a KSFragment; otherwise uses the kiosk string
        // resource.
        if (currentFragment != null && currentFragment instanceof KSFragment) {
            return ((KSFragment)currentFragment).getTitle(context);
        } else {
            return context.getString(R.string.ks_kiosk_title);
        }
    }

}
