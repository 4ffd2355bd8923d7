/*
 * Keeps an issue in Realm, derives its purchase and ownership status, and routes the user's
 * request for its content. The right flags and product identifier feed computeStatus, which stores
 * the issue's status and moves its releases between NONE and DOWNLOADABLE. requestContent then
 * reads that stored status and the chosen release's status to enqueue a purchase, a reading
 * preparation or a download, or to pause one. Release lookups query Realm by the parent issue's
 * objectId, and cover addresses join a shared base with the mid.
 */
package com.evdarix.lib.mlkc.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.widget.ImageView;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.KCContextListener;
import com.evdarix.lib.mlkc.context.RequestContext;
import com.evdarix.lib.mlkc.operations.standard.KCDownloadIssueReleaseOperation;
import com.evdarix.lib.mlkc.operations.standard.KCPrepareIssueReleaseForReadingOperation;
import com.evdarix.lib.mlkc.operations.standard.KCPurchaseProductOperation;
import com.evdarix.lib.mlkc.operations.standard.KCRemoveIssueReleaseContentOperation;
import com.evdarix.lib.mlkc.utilities.Utils;
import com.evdarix.lib.mlkc.utilities.logger.Log;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * An issue of a title's version. Its right comes from the catalogue (free or granted there: hasRightFromCatalog) or
 * from the member's rights (compiled into hasRight); an add-in takes its right from its parent issue.
 */
public class KCIssue extends RealmObject {

    /**
     * Stored by ordinal in rawStatus, so new constants belong at the end; fromInt maps anything
     * out of range, such as 5 or -1, to NONE.
     */
    public enum Status {
        NONE,
        PURCHASABLE,
        OWNED;

        public int toInt() {
            return ordinal();
        }

        @NonNull
        public static Status fromInt(int value) {
            return value >= 0 && value < values().length ? values()[value] : NONE;
        }
    }

    /**
     * Carries the status the issue left; computeStatus itself calls no listener.
     */
    public interface ContextListener extends KCContextListener {
        void contextDidChangeStatusOfIssue(@Nullable KCIssue issue, @NonNull Status fromStatus);
    }

    @PrimaryKey
    @Required
    private String objectId = UUID.randomUUID().toString();
    private String mid;
    private String name;
    /**
     * Rights compare this with equality or inclusive bounds: a right with issueNumberStart 10 and
     * issueNumberEnd 12 covers numbers 10, 11 and 12.
     */
    private int number;
    private int year;
    private int month;
    private int day;
    /**
     * Rights with a date or a date range are compared with this field, so an issue whose date is
     * null matches none of them.
     */
    private Date date;
    private int position;
    private String productIdentifier;
    private boolean inCatalog;
    private boolean inLibrary;
    private boolean hasRight;
    private boolean hasRightFromCatalog;
    private boolean isAddIn;
    private boolean isFree;
    private boolean isPreview;
    /**
     * Changing hasRight, hasRightFromCatalog, isAddIn or productIdentifier does not update this by
     * itself; computeStatus must run again, and it is the only writer here since there is no
     * setter.
     */
    private int rawStatus;
    private KCVersion parentVersion;
    /**
     * Set on an add-in to the issue it belongs to; getAddIns finds add-ins through this link and
     * computeStatus reads the parent's hasRight.
     */
    private KCIssue addInParentIssue;

    //region Status

    /**
     * Owned with a right (its own, or its parent's for an add-in), purchasable with a product, else none. The
     * releases of an owned issue become downloadable; those of an issue no longer owned lose that.
     */
    public static void computeStatus(@NonNull KCIssue issue) {
        final KCIssue parent = issue.getAddInParentIssue();
        // An add-in counts its parent only through the parent's hasRight, not its catalogue right,
        // and one with no parent relies on its own flags. Example: an add-in with both own flags
        // false and a parent whose hasRight is true becomes OWNED.
        final boolean owned = issue.hasRight || issue.hasRightFromCatalog
                || (issue.isAddIn && parent != null && parent.getHasRight());
        final Status status;
        if (owned) {
            status = Status.OWNED;
        } else if (issue.productIdentifier != null && !issue.productIdentifier.isEmpty()) {
            status = Status.PURCHASABLE;
        } else {
            status = Status.NONE;
        }
        // This writes a field of the issue and, below, of its releases, so for managed objects the
        // call must run inside a Realm write transaction.
        issue.rawStatus = status.toInt();

        for (KCIssueRelease release : getReleases(issue)) {
            final KCIssueRelease.Status releaseStatus = KCIssueRelease.getStatus(release);
            // Only NONE and DOWNLOADABLE move. A release that is queued, downloading, paused,
            // downloaded or installing keeps its status whichever way ownership goes, so losing
            // the right leaves downloaded content marked DOWNLOADED.
            if (owned && releaseStatus == KCIssueRelease.Status.NONE) {
                release.setRawStatus(KCIssueRelease.Status.DOWNLOADABLE.toInt());
            } else if (!owned && releaseStatus == KCIssueRelease.Status.DOWNLOADABLE) {
                release.setRawStatus(KCIssueRelease.Status.NONE.toInt());
            }
        }
    }

    @NonNull
    public static Status getStatus(@NonNull KCIssue issue) {
        // Reads the stored value only and does not recompute it from the right flags.
        return Status.fromInt(issue.rawStatus);
    }

    //endregion

    //region Relations

    @NonNull
    public static List<KCIssue> getAddIns(@NonNull KCIssue issue) {
        // Every issue whose addInParentIssue has this issue's objectId; an issue with no add-ins
        // gives an empty list.
        return Utils.getRealmInstance().where(KCIssue.class)
                .equalTo("addInParentIssue.objectId", issue.objectId)
                .findAll();
    }

    @NonNull
    public static List<KCIssueRelease> getReleases(@NonNull KCIssue issue) {
        return Utils.getRealmInstance().where(KCIssueRelease.class)
                .equalTo("parentIssue.objectId", issue.objectId)
                .findAll();
    }

    @Nullable
    public static KCIssueRelease getReleaseWithFormat(@NonNull KCIssue issue, @Nullable String format) {
        // Matches on format as well; when several releases share a format the first one found is
        // returned, and none gives null.
        return Utils.getRealmInstance().where(KCIssueRelease.class)
                .equalTo("parentIssue.objectId", issue.objectId)
                .equalTo("format", format)
                .findFirst();
    }

    /**
     * The release in the first of the context's formats that the issue has.
     */
    @Nullable
    public static KCIssueRelease getDefaultRelease(@NonNull KCContext context, @NonNull KCIssue issue) {
        final List<String> formats = context.getSettings().getReleaseFormats();
        // The settings' formats are tried in order, so the earliest wins: with formats A then B
        // and an issue holding only B, the B release is returned. A null list or no match gives
        // null.
        for (String format : formats != null ? formats : java.util.Collections.<String>emptyList()) {
            final KCIssueRelease release = getReleaseWithFormat(issue, format);
            if (release != null) {
                return release;
            }
        }
        return null;
    }

    /**
     * The release with the given id, else the default one.
     */
    @Nullable
    public static KCIssueRelease getIssueReleaseToOpenOrInstall(@NonNull KCContext context, @NonNull KCIssue issue, @Nullable String releaseId) {
        // The id is compared with each release's objectId; a null id, or one that matches none,
        // falls back to getDefaultRelease.
        if (releaseId != null) {
            for (KCIssueRelease release : getReleases(issue)) {
                if (releaseId.equals(release.getObjectId())) {
                    return release;
                }
            }
        }
        return getDefaultRelease(context, issue);
    }

    //endregion

    //region Content

    /**
     * What the user asks of an issue: buy it when it is for sale; when owned, open its release
     * once downloaded, download it (or resume it) when it is not, pause it while it downloads.
     */
    public static void requestContent(@NonNull KCContext context, @NonNull KCIssue issue, @Nullable String releaseId,
                                      @NonNull RequestContext requestContext, @Nullable ImageView heroView) {
        final Status status = getStatus(issue);
        // A purchasable issue is bought before any release is looked up, so releaseId and heroView
        // play no part on that path.
        if (status == Status.PURCHASABLE) {
            context.enqueueOperation(new KCPurchaseProductOperation(context, issue, requestContext));
            return;
        }
        final KCIssueRelease release = getIssueReleaseToOpenOrInstall(context, issue, releaseId);
        // An issue with status NONE, or an owned one without a matching or default release, only
        // logs a warning.
        if (status != Status.OWNED || release == null) {
            Log.w(KCIssue.class.getSimpleName(), "No content to request for issue " + issue.mid);
            return;
        }
        switch (KCIssueRelease.getStatus(release)) {
            case DOWNLOADED:
                context.enqueueOperation(new KCPrepareIssueReleaseForReadingOperation(context, release, requestContext, heroView));
                break;
            case QUEUED:
            case DOWNLOADING:
                // Asking again while queued or downloading pauses the pending operation if
                // pendingFor still finds one; otherwise the call does nothing.
                final KCDownloadIssueReleaseOperation download = KCDownloadIssueReleaseOperation.pendingFor(release.getObjectId());
                if (download != null) {
                    download.pause();
                }
                break;
            // A release being installed ignores the request.
            case INSTALLING:
                break;
            // NONE, DOWNLOADABLE and PAUSED all go to download, which returns at once while an
            // operation for the release is still pending.
            default:
                KCIssueRelease.download(context, release, requestContext);
                break;
        }
    }

    /**
     * Removes the downloaded content of the issue's release with the given id, or of all its
     * releases.
     */
    public static void removeContent(@NonNull KCContext context, @NonNull KCIssue issue, @Nullable String releaseMid) {
        // releaseMid is compared with each release's objectId; null enqueues one removal per
        // release, and an id that matches nothing enqueues none.
        for (KCIssueRelease release : getReleases(issue)) {
            if (releaseMid == null || releaseMid.equals(release.getObjectId())) {
                context.enqueueOperation(new KCRemoveIssueReleaseContentOperation(context, release));
            }
        }
    }

    /**
     * The platform's cover images: {@code <coverBaseUrl><issue mid>/<size>}, the size thumbnail, regular or
     * large. The base follows the context's API address.
     */
    @NonNull
    public static String coverBaseUrl = new com.evdarix.networking.ApiConfiguration().v4BaseUrl() + "covers/";

    /**
     * coverBaseUrl is set once when the class is loaded, and any later assignment to it changes
     * the addresses all three methods build. With mid m1, coverThumbnail gives the base followed
     * by m1/thumbnail.
     */
    @NonNull
    public static String coverThumbnail(@NonNull KCIssue issue) {
        return coverBaseUrl + issue.getMid() + "/thumbnail";
    }

    @NonNull
    public static String cover(@NonNull KCIssue issue) {
        return coverBaseUrl + issue.getMid() + "/regular";
    }

    @NonNull
    public static String coverLarge(@NonNull KCIssue issue) {
        return coverBaseUrl + issue.getMid() + "/large";
    }

    //endregion

    //region Getters and setters

    public String getObjectId() {
        return objectId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    @Nullable
    public Date getDate() {
        return date;
    }

    public void setDate(@Nullable Date date) {
        this.date = date;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public boolean getInCatalog() {
        return inCatalog;
    }

    public void setInCatalog(boolean inCatalog) {
        this.inCatalog = inCatalog;
    }

    public boolean getInLibrary() {
        return inLibrary;
    }

    public void setInLibrary(boolean inLibrary) {
        this.inLibrary = inLibrary;
    }

    public boolean getHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public boolean getHasRightFromCatalog() {
        return hasRightFromCatalog;
    }

    public void setHasRightFromCatalog(boolean hasRightFromCatalog) {
        this.hasRightFromCatalog = hasRightFromCatalog;
    }

    public boolean getIsAddIn() {
        return isAddIn;
    }

    public void setIsAddIn(boolean isAddIn) {
        this.isAddIn = isAddIn;
    }

    public boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public boolean getIsPreview() {
        return isPreview;
    }

    public void setIsPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    public int getRawStatus() {
        return rawStatus;
    }

    @Nullable
    public KCVersion getParentVersion() {
        return parentVersion;
    }

    public void setParentVersion(@Nullable KCVersion parentVersion) {
        this.parentVersion = parentVersion;
    }

    @Nullable
    public KCIssue getAddInParentIssue() {
        return addInParentIssue;
    }

    public void setAddInParentIssue(@Nullable KCIssue addInParentIssue) {
        this.addInParentIssue = addInParentIssue;
    }

    //endregion
}
