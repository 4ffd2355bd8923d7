/*
 * A pager that shows one page per carousel slide. The adapter builds each page when the pager asks
 * for it and removes it when the pager lets it go. Each page stacks a cropped background image
 * under a fitted foreground image, both loaded with Glide from the URLs for the current screen
 * size. A slide with an action gets a tap handler, which tries the app's deep link parser first
 * and falls back to opening web addresses.
 */
package com.evdarix.mlks.core.ui.marketing;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.evdarix.lib.mlkc.model.carousel.KCCarousel;
import com.evdarix.lib.mlkc.model.carousel.KCCarouselSlide;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.utils.DeepLinkingUtils;
import com.evdarix.mlks.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The marketing carousel over the kiosk: one page per slide, its background and foreground images
 * for the screen's size; a tap runs the slide's action, an app deep link or a web address.
 */
public final class KSMarketingCarouselView extends ViewPager {

    @NonNull
    public final KSRootActivity activity;
    /**
     * A copy of the carousel's slides, so the page count does not follow later changes to the
     * carousel's own list.
     */
    @NonNull
    public final List<KCCarouselSlide> slides;

    public KSMarketingCarouselView(@NonNull KSRootActivity activity, @NonNull KCCarousel carousel) {
        super(activity);
        this.activity = activity;
        this.slides = new ArrayList<>(carousel.getSlides());
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return slides.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page is itself the key object that instantiateItem returns, so identity
                // comparison is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A page is rebuilt and its images reloaded every time the pager instantiates that
                // position again.
                View page = createPage(slides.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The object is the page view returned by instantiateItem.
                container.removeView((View) object);
            }
        });
    }

    @NonNull
    private View createPage(@NonNull KCCarouselSlide slide) {
        // Checked each time a page is built, so both images of a page use the same size set.
        boolean large = Utils.isLargeScreen(activity);
        FrameLayout page = new FrameLayout(activity);
        ImageView background = new ImageView(activity);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageView foreground = new ImageView(activity);
        foreground.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(background, new FrameLayout.LayoutParams(-1, -1));
        // Added second, so the foreground draws over the background. Both fill the page, because
        // -1 is MATCH_PARENT.
        page.addView(foreground, new FrameLayout.LayoutParams(-1, -1));
        // Glide.with(activity) ties these loads to the activity's lifecycle.
        Glide.with(activity).load(large ? slide.getLargeScreenBackgroundUrl() : slide.getSmallScreenBackgroundUrl()).into(background);
        Glide.with(activity).load(large ? slide.getLargeScreenForegroundUrl() : slide.getSmallScreenForegroundUrl()).into(foreground);
        String action = slide.getAction();
        // A slide with a null or empty action gets no click listener.
        if (action != null && !action.isEmpty()) {
            page.setOnClickListener(v -> {
                // A deep link that the parser handles is not opened as a web address.
                if (!DeepLinkingUtils.parseDeeplink(activity, action)) {
                    String scheme = Uri.parse(action).getScheme();
                    // Only http and https go to openUrl. Any other scheme, or a string with no
                    // scheme, where getScheme returns null, does nothing on tap.
                    if ("http".equals(scheme) || "https".equals(scheme)) {
                        activity.openUrl(false, action);
                    }
                }
            });
        }
        return page;
    }
}
