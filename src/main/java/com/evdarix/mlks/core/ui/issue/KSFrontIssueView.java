/*
 * Presents one featured issue: a blurred background made from its cover, a large cover, issue
 * text, series title, an action button that opens the issue content, and a version button that
 * lists the catalog versions of the same title. onMeasure picks a single-column layout below a
 * configured width threshold and a side-by-side layout otherwise. Both layouts size children
 * through layout params and place them with setX/setY before the FrameLayout measures them.
 * setIssue fills every child, counts catalog versions in Realm to decide whether the version
 * button shows, and registers the view with the issue tracker so status callbacks refresh the
 * action button. Picking an entry in the version dialog notifies the optional listener and posts a
 * KIOSK_PRESENT_VERSION event.
 */
package com.evdarix.mlks.core.ui.issue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.RequestContext;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.mlks.R;
import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.events.KSEvent;
import com.evdarix.mlks.core.ui.form.KSButtonPrimary;
import com.evdarix.mlks.core.utilities.issue.KSIssueTracker;
import com.evdarix.mlks.utils.KSActionsUtils;
import com.evdarix.mlks.utils.Utils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;

@SuppressLint("ViewConstructor")
public final class KSFrontIssueView extends FrameLayout implements KCIssue.ContextListener, KCIssueRelease.ContextListener {

    @NonNull public final KSRootActivity activity;
    @NonNull public final ImageView backgroundView;
    @NonNull public final KSCoverView coverView;
    @NonNull public final TextView issueTextView;
    @NonNull public final TextView titleView;
    @NonNull public final KSButtonPrimary actionButton;
    @NonNull public final KSButtonPrimary versionButton;

    /**
     * The issue currently shown; setIssue uses its mid to skip reloading the same issue.
     */
    @Nullable public KCIssue issue;

    /**
     * Optional; when null, a version choice still posts the activity event.
     */
    @Nullable public OnSelectVersionListerer versionListener;

    public KSFrontIssueView(@NonNull KSRootActivity activity) {
        super(activity);
        this.activity = activity;

        KSConfiguration config = activity.getAppConfiguration();

        backgroundView = new ImageView(activity);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder colour stays visible until the blurred cover loads, or for good when
        // blurring is disabled in the configuration.
        backgroundView.setBackgroundColor(config.kioskBlurredBackgroundPlaceHolderColor());
        addView(backgroundView);

        issueTextView = new TextView(activity);
        issueTextView.setTextColor(config.frontIssueColor());
        issueTextView.setTextSize(config.frontIssueFontSize());
        issueTextView.setTypeface(config.frontIssueFontFace(activity));
        // Single line with an end ellipsis, so long text never changes the measured height the
        // layouts rely on.
        issueTextView.setSingleLine();
        issueTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(issueTextView);

        titleView = new TextView(activity);
        titleView.setTextColor(config.frontIssueTitleColor());
        titleView.setTextSize(config.frontIssueTitleFontSize(activity));
        titleView.setTypeface(config.frontIssueTitleFontFace());
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);

        actionButton = new KSButtonPrimary(activity);
        addView(actionButton);

        // large cover image
        coverView = new KSCoverView(activity, 2);
        // Border 0 turns off the grey frame that KSCoverView otherwise draws around the image.
        coverView.setBorder(0);
        coverView.setGravity(Gravity.CENTER);
        addView(coverView);

        // version button
        versionButton = new KSButtonPrimary(activity);
        // Explicit wrap-content params; both layout methods later overwrite the width and height.
        versionButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        versionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectVersionDialog();
            }
        });
        // Stays hidden until setIssue finds more than one catalog version for the issue's title.
        versionButton.setVisibility(GONE);

        // justify version button icon to the right of the text
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(activity, R.drawable.ic_keyboard_arrow_down_black_24dp));
        DrawableCompat.setTint(drawable, config.themePrimaryButtonTextColor());
        versionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        addView(versionButton);
    }

    private void openIssueContent(View v) {
        // Reads the issue field at click time and passes the cover's ImageView along with the
        // request.
        KSActionsUtils.requestIssueContent(this.activity, issue, RequestContext.none(), coverView.getImageView());
    }

    @Override
    public void contextDidChangeStatusOfIssue(KCIssue issue, KCIssue.Status status) {
        // Both callbacks ignore their arguments and refresh from this.issue, so the button always
        // reflects the issue currently shown.
        Utils.updateActionButtonText(this.activity.getAppConfiguration(), this.activity.getKCContext(), this.issue, actionButton);
        Utils.updateActionButtonVisibility(this.activity.getAppConfiguration(), this.issue, actionButton);
    }

    @Override
    public void contextDidChangeStatusOfIssueRelease(KCIssue issue, KCIssueRelease release, KCIssueRelease.Status status) {
        Utils.updateActionButtonText(this.activity.getAppConfiguration(), this.activity.getKCContext(), this.issue, actionButton);
        Utils.updateActionButtonVisibility(this.activity.getAppConfiguration(), this.issue, actionButton);
    }

    /**
     * Two-column layout: the cover fills the left half, and the right half is stacked upwards from
     * the bottom padding in this order: action button, version button, issue text, then title. For
     * example, with a width of 1000 and padding 24, the cover is 452 wide at x 24, and the right
     * column starts at x 524 and is also 452 wide.
     */
    public final void layoutLarge(int widthSpec, int heightSpec) {
        Context context = getContext();

        if (context == null) {
            return;
        }

        KSConfiguration config = activity.getAppConfiguration();

        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        int padding = Math.round(1.5f * config.themeDefaultPadding(context));
        int spacing = config.themeDefaultSpacing(context);

        // views on the right half are stacked upwards from the bottom
        int bottomY = height - padding;
        int rightWidth = width / 2;

        titleView.setVisibility(VISIBLE);
        // The action button is hidden when the configuration disables it, when it has no text, or
        // when there is no issue.
        if (!config.frontIssueViewDisplayActionButton() || actionButton.getText().equals("") || issue == null) {
            actionButton.setVisibility(GONE);
        } else {
            actionButton.setVisibility(VISIBLE);
        }
        issueTextView.setGravity(Gravity.LEFT);

        versionButton.setGravity(Gravity.LEFT);

        coverView.setX(padding);
        coverView.setY(padding);
        coverView.getLayoutParams().width = rightWidth - 2 * padding;
        coverView.getLayoutParams().height = height - 2 * padding;

        if (actionButton.getVisibility() == VISIBLE) {
            // Zero specs mean UNSPECIFIED, so the button is measured at its natural size, and that
            // size is then fixed in its params.
            actionButton.measure(0, 0);
            actionButton.getLayoutParams().width = actionButton.getMeasuredWidth();
            actionButton.getLayoutParams().height = actionButton.getMeasuredHeight();
            actionButton.setX(rightWidth + padding);
            actionButton.setY(bottomY - actionButton.getMeasuredHeight());
            bottomY -= (actionButton.getMeasuredHeight() + spacing);
        }
        if (versionButton.getVisibility() == VISIBLE) {
            // Height is reset to wrap-content before measuring, so a height set by an earlier pass
            // is not reused.
            versionButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            measureChild(versionButton, widthSpec, heightSpec);
            versionButton.setX(rightWidth + padding);
            versionButton.setY(bottomY - versionButton.getMeasuredHeight());
            // The width is assigned after measuring and takes effect in the FrameLayout measure
            // that follows in onMeasure.
            versionButton.getLayoutParams().width = width - rightWidth - 2 * padding;
            bottomY -= (versionButton.getMeasuredHeight() + spacing);
        }

        issueTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        measureChild(issueTextView, widthSpec, heightSpec);
        issueTextView.setX(rightWidth + padding);
        issueTextView.setY(bottomY - issueTextView.getMeasuredHeight());
        issueTextView.getLayoutParams().width = width - rightWidth - 2 * padding;
        // No spacing is subtracted here, so the title sits directly on top of the issue text.
        bottomY -= (issueTextView.getMeasuredHeight());

        titleView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        measureChild(titleView, widthSpec, heightSpec);
        titleView.setX(rightWidth + padding);
        titleView.setY(bottomY - titleView.getMeasuredHeight());
        titleView.getLayoutParams().width = width - rightWidth - 2 * padding;
    }

    /**
     * Single-column layout: the cover takes whatever height is left after the issue text and the
     * optional version button. Example with height 800, padding 16, spacing 8, text 20 and button
     * 48: h = 20 + 48 + 8 = 76, so the cover is 800 - 16 - 8 - 76 - 16 = 684 high. The text then
     * sits at y 708 and the button at y 736, ending at 784 with 16 of padding below.
     */
    public final void layoutSmall(int widthSpec, int heightSpec) {
        Context context = getContext();

        if (context == null) {
            return;
        }
        KSConfiguration config = activity.getAppConfiguration();
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        int padding = config.themeDefaultPadding(context);
        int spacing = config.themeDefaultSpacing(context);
        // Title and action button are hidden here; layoutLarge re-evaluates both on the next pass
        // at a larger width.
        titleView.setVisibility(GONE);
        actionButton.setVisibility(GONE);
        issueTextView.setGravity(Gravity.CENTER);
        versionButton.setGravity(Gravity.CENTER);

        // height needed below the cover
        issueTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        measureChild(issueTextView, widthSpec, heightSpec);

        int h = issueTextView.getMeasuredHeight();

        if (versionButton.getVisibility() == VISIBLE) {
            versionButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            measureChild(versionButton, widthSpec, heightSpec);

            h += versionButton.getMeasuredHeight() + spacing;
        }

        coverView.setX(padding);
        coverView.setY(padding);
        coverView.getLayoutParams().width = width - 2 * padding;
        coverView.getLayoutParams().height = height - padding - spacing - h - padding;
        // h now becomes the running y position, starting just below the cover.
        h = padding + coverView.getLayoutParams().height;
        h += spacing;

        issueTextView.setX(padding);
        issueTextView.setY(h);
        issueTextView.getLayoutParams().width = width - 2 * padding;
        issueTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        h += issueTextView.getMeasuredHeight();
        h += spacing;

        versionButton.setX(padding);
        versionButton.setY(h);
        versionButton.getLayoutParams().width = width - 2 * padding;
        versionButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Context context = getContext();

        int width = MeasureSpec.getSize(widthMeasureSpec);

        // A width below the configured threshold selects the single-column layout. A null context
        // falls through to layoutLarge, which then returns without placing anything.
        if (context != null && width < activity.getAppConfiguration().frontIssueLargeLayoutThreshold(context)) {
            layoutSmall(widthMeasureSpec, heightMeasureSpec);
        } else {
            layoutLarge(widthMeasureSpec, heightMeasureSpec);
        }

        // Runs after the children's params and positions are set, so they are measured with the
        // new values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void recycle()  {
    }

    public void setIssue(@Nullable KCIssue issue) {
        Context context = getContext();
        // Returns early when there is no context, when both the old and new issues are null, or
        // when the new issue has the same mid as the current one. Passing null stores null but
        // leaves the children showing the previous content.
        if (context == null || (issue == null && this.issue == null) || (this.issue != null && issue != null && issue.getMid().equals(this.issue.getMid()))) {
            return;
        }

        this.issue = issue;
        if (issue == null) {
            return;
        }

        KSConfiguration configuration = this.activity.getAppConfiguration();

        KCContext kcContext = activity.getKCContext();

        // refresh = true routes the cover load through GlideUtils, under the tag the cover's
        // recycle cancels.
        coverView.setIssue(issue, true);

        String text = configuration.frontIssueTextForIssue(issue);
        issueTextView.setText(text);

        // The title text is set only when the parent version and its title exist; otherwise the
        // previous text remains.
        if (issue.getParentVersion() != null && issue.getParentVersion().getParentTitle() != null) {
            titleView.setText(configuration.frontIssueTitleTextForTitle(issue.getParentVersion().getParentTitle()));
        }

        if (issue.getParentVersion() != null) {
            versionButton.setText(issue.getParentVersion().getName());
        }
        long versionCount = 0;
        if (this.issue.getParentVersion() != null && this.issue.getParentVersion().getParentTitle() !=  null) {
            // Same Realm query as showSelectVersionDialog (versions of this title with inCatalog
            // true), so the button appears only when the dialog would list at least two versions.
            versionCount = com.evdarix.lib.mlkc.utilities.Utils.getRealmInstance()
                    .where(KCVersion.class)
                    .equalTo("parentTitle.objectId", this.issue.getParentVersion().getParentTitle().getObjectId())
                    .equalTo("inCatalog", true)
                    .count();
        }

        versionButton.setVisibility(versionCount > 1 ? VISIBLE : GONE);

        // Background
        if (configuration.kioskEnableBlurredBackground()) {
            RequestOptions requestOptions = new RequestOptions()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // Blurs and then colour-filters the regular cover, whatever variant the cover view
            // itself shows.
            RequestOptions requestOptionsReplaced = requestOptions
                    .transforms(
                            new BlurTransformation(35, 7),
                            new ColorFilterTransformation(configuration.frontIssueViewBackgroundColorFilter())
                    );

            Glide.with(context)
                    .load(KCIssue.cover(this.issue))
                    .apply(requestOptionsReplaced)
                    .into(backgroundView);
        }

        // Reassigned on each new issue; the handler reads the issue field when it fires.
        actionButton.setOnClickListener(this::openIssueContent);
        Utils.updateActionButtonText(configuration, kcContext, this.issue, actionButton);
        Utils.updateActionButtonVisibility(configuration, this.issue, actionButton);

        // Registers for status changes of the issue and its default release; the two callbacks
        // above then update the action button.
        KSIssueTracker.getInstance(kcContext).addWeakListener(this.issue, KCIssue.getDefaultRelease(kcContext, this.issue), this);
    }

    /**
     * Implemented by whoever wants the KCVersion chosen in the version dialog.
     */
    public interface  OnSelectVersionListerer {
        void onSelectVersion(KCVersion version);
    }

    public void setOnSelectVersionListener(OnSelectVersionListerer listener) {
        this.versionListener = listener;
    }

    /**
     * RecyclerView holder whose item view is the front issue view itself; getHeaderView returns
     * that same instance.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        @NonNull
        public final KSFrontIssueView frontIssueView;

        public Holder(@NonNull  KSFrontIssueView frontIssueView) {
            super(frontIssueView);
            this.frontIssueView = frontIssueView;
        }

        @NonNull
        public KSFrontIssueView getHeaderView() {
            return frontIssueView;
        }

    }

    @Nullable
    public KCIssue getIssue() {
        return issue;
    }


    @NonNull
    public KSCoverView getmCoverView() {
        return coverView;
    }

    public void showSelectVersionDialog() {
        final Context context = getContext();

        // No dialog is shown without a context, an issue, a parent version and a parent title.
        if (context == null || issue == null || issue.getParentVersion() == null || issue.getParentVersion().getParentTitle() == null) {
            return;
        }
        // The results are kept and indexed by the clicked position, so the names list must be
        // built in the same order as these results.
        final RealmResults<KCVersion> versions = com.evdarix.lib.mlkc.utilities.Utils.getRealmInstance()
                .where(KCVersion.class)
                .equalTo("parentTitle.objectId", issue.getParentVersion().getParentTitle().getObjectId())
                .equalTo("inCatalog", true)
                .findAll();

        ArrayList<String> names = new ArrayList<>();
        for (KCVersion version : versions) {
            names.add(version.getName());
        }

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.ks_kiosk_version_picker_title))
                .setItems(names.toArray(new CharSequence[names.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (versionListener != null) {
                            // The listener is optional; the event below is posted whether or not
                            // one is set.
                            versionListener.onSelectVersion(versions.get(which));
                        }

                        // post event to activity.
                        Map<String, Object> data = new HashMap<>(1);
                        // Carries the chosen version's mid under the key versionMid.
                        data.put("versionMid", versions.get(which).getMid());
                        activity.getKSEvents().onNext(new KSEvent(KSEvent.Event.KIOSK_PRESENT_VERSION, data));
                    }
                })
                .setNegativeButton(context.getString(R.string.ks_kiosk_version_picker_cancel), null)
                .show()
                .getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(activity.getAppConfiguration().themeMainTextColor());
    }
}
