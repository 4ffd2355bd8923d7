/*
 * Builds the About dialog's content in code and handles the actions on it. onCreateContentView
 * lays out a scrolling vertical page with the version and build number, an optional support
 * button, an optional logo and text from the app configuration, and a footer logo with link and
 * text, separated by gray spacer lines. Taps on the optional logo raise logoTapCount, and a
 * Handler clears it unless taps keep arriving. Once the count reaches five, a long press on the
 * contact button opens DebugActivity instead of preparing a detailed support email.
 */
package com.evdarix.mlks.module.about;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.utilities.general.KCSupportEmail;
import com.evdarix.lib.mlkc.utilities.logger.Log;
import com.evdarix.mlks.R;
import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.core.events.KSEvent;
import com.evdarix.mlks.core.ui.form.KSButtonPrimary;
import com.evdarix.mlks.core.ui.form.KSLabeledText;
import com.evdarix.mlks.module.base.KSDialogFragment;
import com.evdarix.mlks.module.debug.DebugActivity;
import com.evdarix.mlks.utils.KSActionsUtils;

public final class KSAboutFragment extends KSDialogFragment {

    /**
     * Cleared by resetTapsRunnable unless five is reached; from then on no reset is scheduled, so
     * the count stays at five or more.
     */
    public int logoTapCount = 0;

    /**
     * Bound to the constructing thread's looper; resetTapsRunnable is kept as one field so
     * removeCallbacks can cancel the exact instance that postDelayed queued.
     */
    public Handler handler = new Handler();
    public Runnable resetTapsRunnable = this::resetTapCount;

    @Override
    @Nullable
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootActivity supplies the Context for every view and the configuration, so without it
        // no content is returned.
        if (mRootActivity == null) {
            return null;
        }

        Context appContext = mRootActivity.getApplicationContext();
        KSConfiguration configuration = mRootActivity.getAppConfiguration();
        float density = getResources().getDisplayMetrics().density;

        // Pixel sizes are dp values times density, rounded: at density 2.0, smallMargin is 20 px
        // and largeMargin 40 px.
        int smallMargin = Math.round(10 * density);
        final int margin = smallMargin;
        int largeMargin = margin * 2;
        ScrollView scrollView = new ScrollView(mRootActivity);
        LinearLayout pageLayout = new LinearLayout(mRootActivity);
        pageLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        pageLayout.setPadding(largeMargin, largeMargin, largeMargin, largeMargin);
        // A transparent divider whose intrinsic height is margin; with SHOW_DIVIDER_MIDDLE the
        // layout inserts this gap between each pair of children, spacer lines included.
        pageLayout.setDividerDrawable(new ColorDrawable(Color.TRANSPARENT) {
            @Override
            public int getIntrinsicHeight() {
                return margin;
            }
        });
        LinearLayout.LayoutParams leastParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        leastParameters.gravity = Gravity.CENTER_HORIZONTAL;
        KSLabeledText labeledContact = new KSLabeledText(mRootActivity);
        labeledContact.setLabel(R.string.ks_about_contact_version);
        labeledContact.setLabelCentered(true);
        // A null Locale formats without localization, e.g. version 2.4 and build 118 give "2.4
        // (118)".
        labeledContact.setText(String.format((java.util.Locale) null, "%s (%d)", configuration.appVersion(), configuration.appBuildNumber()));
        labeledContact.setLayoutParams(leastParameters);
        pageLayout.addView(labeledContact);
        // The contact button appears only when the configuration names a support receiver; its
        // width is 300 dp, i.e. 600 px at density 2.0.
        if (configuration.aboutContactSupportReceiver() != null) {
            LinearLayout.LayoutParams mediumParameters = new LinearLayout.LayoutParams(Math.round(300 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
            mediumParameters.gravity = Gravity.CENTER_HORIZONTAL;
            KSButtonPrimary contactButton = new KSButtonPrimary(mRootActivity);
            contactButton.setText(R.string.ks_about_contact_button_text);
            contactButton.setLayoutParams(mediumParameters);
            contactButton.setOnClickListener(this::onContactClick);
            contactButton.setOnLongClickListener(v -> onContactLongClick(contactButton, v));
            pageLayout.addView(contactButton);
        }
        addSpacer(pageLayout, density);
        // The logo block is added only when appLogoImage is non-null; the 200 by 80 dp image sits
        // centered over a rounded background, and only this image counts taps.
        if (configuration.appLogoImage(mRootActivity) != null) {
            RelativeLayout appLogoLayout = new RelativeLayout(mRootActivity);
            appLogoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ImageView imageView = new ImageView(mRootActivity);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(Math.round(200 * density), Math.round(80 * density));
            PaintDrawable roundedRectShape = new PaintDrawable(configuration.aboutLogoBackgroundColor(appContext));
            roundedRectShape.setCornerRadius(3 * density);
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageView.setLayoutParams(imageParams);
            imageView.setImageDrawable(configuration.aboutImage(mRootActivity));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackground(roundedRectShape);
            appLogoLayout.addView(imageView);
            pageLayout.addView(appLogoLayout);
            imageView.setOnClickListener(this::onLogoClick);
        }
        if (configuration.aboutText(mRootActivity) != null) {
            TextView appTextView = new TextView(mRootActivity);
            appTextView.setTextColor(configuration.themeH3Color());
            appTextView.setTypeface(configuration.themeH3FontFace(mRootActivity));
            appTextView.setTextSize(configuration.themeH3FontSize(appContext));
            appTextView.setGravity(Gravity.CENTER);
            appTextView.setText(configuration.aboutText(mRootActivity));
            appTextView.setPadding(largeMargin, smallMargin, largeMargin, smallMargin);
            pageLayout.addView(appTextView);
        }
        addSpacer(pageLayout, density);
        ImageView evdarixImage = new ImageView(mRootActivity);
        evdarixImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(30 * density)));
        evdarixImage.setOnClickListener(v -> openEvdarixWebsite(configuration, v));
        evdarixImage.setImageResource(R.drawable.logo_evdarix);
        pageLayout.addView(evdarixImage);
        TextView evdarixTextView = new TextView(mRootActivity);
        evdarixTextView.setTextColor(configuration.themeH3Color());
        evdarixTextView.setTypeface(configuration.themeH3FontFace(mRootActivity));
        evdarixTextView.setGravity(Gravity.CENTER);
        evdarixTextView.setTextSize(configuration.themeH3FontSize(appContext));
        evdarixTextView.setText(configuration.aboutEvdarixText(mRootActivity));
        evdarixTextView.setPadding(largeMargin, 0, largeMargin, 0);
        pageLayout.addView(evdarixTextView);
        scrollView.addView(pageLayout);
        return scrollView;
    }

    public final void addSpacer(@NonNull LinearLayout layout, float density) {
        // getContext() is null when the fragment is not attached; in that case no spacer is added.
        Context context = getContext();
        if (context == null) { return; }

        View spacer = new View(context);
        spacer.setBackgroundColor(Color.LTGRAY);
        // The height is one dp rounded to whole pixels, e.g. density 2.625 gives a 3 px line.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(density)));
        layout.addView(spacer);
    }

    private void onLogoClick(View v) {
        // Each tap restarts the reset timer, so the counter keeps rising only while taps are under
        // 500 ms apart.
        logoTapCount += 1;

        scheduleTapReset();
    }


    /**
     * Returns true on both paths so the long press counts as handled.
     */
    private boolean onContactLongClick(KSButtonPrimary button, View v) {

        // Five quick taps on the logo unlock the debug screen
        if (logoTapCount >= 5) {
            startActivity(new Intent(getContext(), DebugActivity.class));

            return true;
        }

        // Kept as a String before the label changes so the original text can be put back once the
        // email intent is ready.
        final String saveButtonText = "" + button.getText();

        button.setText(String.format((java.util.Locale) null, "%s …", getString(R.string.ks_about_collecting_data)));

        final KCContext kcContext = mRootActivity.getKCContext();

        // The email work is posted to the main handler after 1 ms, so it runs in a later message
        // after the label change rather than inside the long-click callback.
        kcContext.getMainHandler().postDelayed(
                () -> sendSupportEmailAndRestoreButton(kcContext, button, saveButtonText),
                1
        );

        return true;
    }

    public final void scheduleTapReset() {
        Log.e("Debug", "removeCallbacks");
        // Cancels any pending reset so only the latest tap's timer is active; e.g. taps at 0, 300
        // and 900 ms reset at 800 ms, so the third tap starts again at one.
        handler.removeCallbacks(resetTapsRunnable);
        if (logoTapCount < 5) {
            Log.e("Debug", "tapsOnLogo != 5");
            handler.postDelayed(resetTapsRunnable, 500);
        }
    }

    private void resetTapCount() {
        logoTapCount = 0;
    }

    private void onContactClick(View sender) {
        // Passes false and no listener, unlike the long-press path, so the button label is neither
        // changed nor restored.
        KSActionsUtils.sendSupportEmail(mRootActivity, false, null);
    }

    private void openEvdarixWebsite(KSConfiguration configuration, View v) {
        // Opens the configured footer URL with ACTION_VIEW; startActivity throws
        // ActivityNotFoundException if no app handles it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(configuration.aboutEvdarixWebsiteURL(mRootActivity)));
        startActivity(browserIntent);
    }

    private void sendSupportEmailAndRestoreButton(KCContext kcContext, KSButtonPrimary button, String defaultButtonText) {
        // The label is restored 1000 ms after the listener reports the intent is ready, so the
        // progress text stays until then.
        KSActionsUtils.sendSupportEmail(mRootActivity, true, new KCSupportEmail.Listener() {
            @Override
            public void onIntentReady(Intent intent) {
                kcContext.getMainHandler().postDelayed(
                        () -> button.setText(defaultButtonText),
                        1000
                );
            }
        });
    }

    @NonNull
    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.ks_about_title);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mRootActivity != null) {
            // Runs on every onStart, so the event is published each time the dialog becomes
            // visible again.
            mRootActivity.getKSEvents().onNext(new KSEvent(KSEvent.Event.CORE_PRESENT_ABOUT, null));
        }
    }

}
