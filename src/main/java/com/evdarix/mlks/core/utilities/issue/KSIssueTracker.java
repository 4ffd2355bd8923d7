/*
 * Relays issue and issue-release events from a KCContext to listeners that are registered per
 * issue. The tracker adds itself as a listener on the context once, when it is built. Each
 * callback first notifies the strong listeners kept for the issue's object id, keeping only those
 * that implement the interface that callback belongs to. It then notifies the weak listeners in
 * one of two lists. Issue status changes go to the weak list keyed by the issue id. Every release
 * event goes to the weak list keyed by the issue id plus "_" plus the release format.
 */
package com.evdarix.mlks.core.utilities.issue;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.KCContextListener;
import com.evdarix.lib.mlkc.context.RequestContext;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.operations.standard.KCDownloadIssueReleaseOperation;
import com.evdarix.lib.mlkc.operations.standard.KCInstallIssueReleaseOperation;
import com.evdarix.lib.mlkc.operations.standard.KCPrepareIssueReleaseForReadingOperation;
import com.evdarix.lib.mlkc.operations.standard.KCRemoveIssueReleaseContentOperation;
import com.evdarix.lib.mlkc.vendor.afc.WeakArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the context listener interfaces so that one instance can stand between the context
 * and every per-issue listener. Every callback follows the same shape: strong listeners are
 * notified first, then weak listeners, and each group is filtered by the callback's interface
 * type.
 */
public final class KSIssueTracker implements KCContextListener,
    KCPrepareIssueReleaseForReadingOperation.ContextListener,
    KCRemoveIssueReleaseContentOperation.ContextListener,
    KCInstallIssueReleaseOperation.ContextListener,
    KCDownloadIssueReleaseOperation.ContextListener,
    KCIssue.ContextListener,
    KCIssueRelease.ContextListener {
    
    /* Instances */
    
    @Nullable public static KSIssueTracker instance = null;
    
    /* Variables */
    
    @NonNull public final Map<String, WeakArrayList<KCContextListener>> weakReleaseListeners = new HashMap<>();
    /**
     * Strong registry, keyed by issue object id, filled by addListener and emptied only by
     * removeListener. Entries stay in the map even when their list becomes empty, and the same
     * listener can appear more than once.
     */
    @NonNull public final Map<String, List<KCContextListener>> issueListeners = new HashMap<>();
    /**
     * Weak registry keyed by issue object id alone. Only contextDidChangeStatusOfIssue reads it.
     * Every addWeakListener call adds to it, whether or not a format is given.
     */
    @NonNull public final Map<String, WeakArrayList<KCContextListener>> weakIssueListeners = new HashMap<>();
    
    /* Constructors */
    
    public KSIssueTracker(@NonNull KCContext context) {
        // Registering here is what routes the context's events into this tracker. Each
        // construction, including a direct one outside getInstance, adds another listener to the
        // context.
        context.addListener(this);
    }
    
    /* Getter / Factory */
    
    @NonNull public static KSIssueTracker getInstance(@NonNull KCContext context) {
        // Lazy creation: the first caller's context is the one the shared instance listens to. The
        // context passed on later calls is not used.
        if (instance == null) {
            instance = new KSIssueTracker(context);
        }
        // Every call after the first returns this same object, whatever context it is given.
        return instance;
    }
    
    /* Helpers */
    
    @Nullable public final List<KCContextListener> snapshotListeners(@Nullable WeakArrayList<KCContextListener> listeners) {
        // A null list means nobody registered a weak listener under that key, so callers skip weak
        // dispatch.
        if (listeners == null) return null;
        try {
            // expurge is called on the live list before it is copied, so the copy reflects the
            // list after that call.
            listeners.expurge();
            // Dispatch walks this copy, so listeners that register or drop weak listeners while
            // being notified don't change the list being iterated.
            return new ArrayList<>(listeners);
        } catch (final Throwable t) {
            // Any failure while pruning or copying is only printed. The null return makes the
            // caller skip the weak listeners for that event instead of throwing out of the context
            // callback.
            t.printStackTrace();
            return null;
        }
    }
    
    /* Management */
    
    public void addListener(@NonNull final KCIssue issue, @NonNull final KCContextListener listener) {
        // Gets the strong list for the issue id, creating and storing it on first use. Adding is
        // unconditional, so registering a listener twice makes it receive each event twice.
        List<KCContextListener> listeners = issueListeners.get(issue.getObjectId());
        if (listeners != null) {
            listeners.add(listener);
        } else {
            listeners = new ArrayList<>();
            listeners.add(listener);
            // The new list is stored only after it already holds the listener, so a stored list is
            // never empty at creation.
            issueListeners.put(issue.getObjectId(), listeners);
        }
    }
    
    /**
     * Registers at issue level only: with no format, the listener hears issue status changes but
     * not release events.
     */
    public void addWeakListener(@NonNull final KCIssue issue, @NonNull final KCContextListener listener) {
        // The cast selects the String overload; a bare null would be ambiguous between the
        // KCIssueRelease and String versions.
        addWeakListener(issue, (String)null, listener);
    }

    /**
     * Returns the strong listeners of one issue that implement listenerClass, cast to that type.
     * This is how each callback picks the listeners that have the matching method.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public final <L extends KCContextListener> List<L> getListeners(@Nullable final KCIssue issue, @NonNull Class<L> listenerClass) {
        // A null issue, or an issue with no strong registrations, yields the shared empty list, so
        // callers can loop without a null check.
        if (issue != null) {
            final List<KCContextListener> listeners = issueListeners.get(issue.getObjectId());
            if (listeners != null) {
                final List<L> ls = new ArrayList<>();
                for (final KCContextListener l: listeners) {
                    // isInstance filters by runtime type. For example, a listener implementing
                    // only KCIssue.ContextListener is left out when the download listener type is
                    // asked for. The result is a new list, so callbacks may change issueListeners
                    // while it is being walked.
                    if (listenerClass.isInstance(l)) ls.add(listenerClass.cast(l));
                }
                return ls;
            }
        }
        // The empty list from Collections is immutable; callers only iterate it.
        return Collections.emptyList();
    }
    
    /* KCContextListener */
    
    @Override
    public void contextDidChangeStatusOfIssue(@Nullable final KCIssue issue, @NonNull final KCIssue.Status fromStatus) {
        // Strong issue listeners are told first, and they are told even when issue is null, since
        // the call receives that null as it was given.
        for (final KCIssue.ContextListener listener: getListeners(issue, KCIssue.ContextListener.class)) {
            listener.contextDidChangeStatusOfIssue(issue, fromStatus);
        }
        // Weak dispatch needs the issue id as its key, so a null issue reaches only the strong
        // listeners.
        if (issue != null) {
            // Uses the issue-level weak list, which covers listeners added with or without a
            // format.
            final List<KCContextListener> listeners = snapshotListeners(weakIssueListeners.get(issue.getObjectId()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    // The copy can hold null entries. These are skipped, as are listeners that
                    // don't implement KCIssue.ContextListener.
                    if (listener != null && listener instanceof KCIssue.ContextListener) {
                        final KCIssue.ContextListener l = (KCIssue.ContextListener) listener;
                        l.contextDidChangeStatusOfIssue(issue, fromStatus);
                    }
                }
            }
        }
    }
    
    /**
     * Release status changes reach every strong listener of the issue, whatever the release's
     * format. Weak listeners are reached only through the issue-plus-format key.
     */
    @Override
    public void contextDidChangeStatusOfIssueRelease(@Nullable final KCIssue issue, @Nullable final KCIssueRelease release, @NonNull final KCIssueRelease.Status fromStatus) {
        // Filtering by KCIssueRelease.ContextListener lets one strong list serve listeners of
        // different kinds.
        for (final KCIssueRelease.ContextListener listener: getListeners(issue, KCIssueRelease.ContextListener.class)) {
            listener.contextDidChangeStatusOfIssueRelease(issue, release, fromStatus);
        }
        // Both issue and release are needed to build the key. If either is null, only the strong
        // listeners are notified.
        if (issue != null && release != null) {
            // The key joins the issue id and the format with "_". For example, id "A1" and format
            // "pdf" give "A1_pdf", which must match the key addWeakListener built. Listeners
            // registered without a format are not in this list.
            final List<KCContextListener> listeners = snapshotListeners(weakReleaseListeners.get(issue.getObjectId() + "_" + release.getFormat()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    if (listener != null && listener instanceof KCIssueRelease.ContextListener) {
                        final KCIssueRelease.ContextListener l = (KCIssueRelease.ContextListener)listener;
                        l.contextDidChangeStatusOfIssueRelease(issue, release, fromStatus);
                    }
                }
            }
        }
    }
    
    /**
     * A download failure goes to strong download listeners and then to weak ones under the
     * issue-plus-format key. The operation and the request context are passed on unchanged.
     */
    @Override
    public void contextDidFailToDownloadIssueRelease(@NonNull final KCDownloadIssueReleaseOperation operation, @Nullable final KCIssue issue, @Nullable final KCIssueRelease release, @NonNull final RequestContext context) {
        for (final KCDownloadIssueReleaseOperation.ContextListener listener: getListeners(issue, KCDownloadIssueReleaseOperation.ContextListener.class)) {
            listener.contextDidFailToDownloadIssueRelease(operation, issue, release, context);
        }
        if (issue != null && release != null) {
            final List<KCContextListener> listeners = snapshotListeners(weakReleaseListeners.get(issue.getObjectId() + "_" + release.getFormat()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    if (listener != null && listener instanceof KCDownloadIssueReleaseOperation.ContextListener) {
                        final KCDownloadIssueReleaseOperation.ContextListener l = (KCDownloadIssueReleaseOperation.ContextListener) listener;
                        l.contextDidFailToDownloadIssueRelease(operation, issue, release, context);
                    }
                }
            }
        }
    }
    
    /**
     * Install failures follow the same two steps, filtered by the install listener interface.
     */
    @Override
    public void contextDidFailToInstallIssueRelease(@NonNull KCInstallIssueReleaseOperation operation, @Nullable final KCIssue issue, @Nullable final KCIssueRelease release, @NonNull final RequestContext context) {
        for (final KCInstallIssueReleaseOperation.ContextListener listener: getListeners(issue, KCInstallIssueReleaseOperation.ContextListener.class)) {
            listener.contextDidFailToInstallIssueRelease(operation, issue, release, context);
        }
        if (issue != null && release != null) {
            final List<KCContextListener> listeners = snapshotListeners(weakReleaseListeners.get(issue.getObjectId() + "_" + release.getFormat()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    if (listener != null && listener instanceof KCInstallIssueReleaseOperation.ContextListener) {
                        final KCInstallIssueReleaseOperation.ContextListener l = (KCInstallIssueReleaseOperation.ContextListener) listener;
                        l.contextDidFailToInstallIssueRelease(operation, issue, release, context);
                    }
                }
            }
        }
    }
    
    /**
     * Failures while preparing for reading follow the same two steps, filtered by the
     * prepare-for-reading listener interface.
     */
    @Override
    public void contextDidFailToPrepareForReadingIssueRelease(@NonNull KCPrepareIssueReleaseForReadingOperation operation, @Nullable final KCIssue issue, @Nullable final KCIssueRelease release, @NonNull final RequestContext context) {
        for (final KCPrepareIssueReleaseForReadingOperation.ContextListener listener: getListeners(issue, KCPrepareIssueReleaseForReadingOperation.ContextListener.class)) {
            listener.contextDidFailToPrepareForReadingIssueRelease(operation, issue, release, context);
        }
        if (issue != null && release != null) {
            final List<KCContextListener> listeners = snapshotListeners(weakReleaseListeners.get(issue.getObjectId() + "_" + release.getFormat()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    if (listener != null && listener instanceof KCPrepareIssueReleaseForReadingOperation.ContextListener) {
                        final KCPrepareIssueReleaseForReadingOperation.ContextListener l = (KCPrepareIssueReleaseForReadingOperation.ContextListener) listener;
                        l.contextDidFailToPrepareForReadingIssueRelease(operation, issue, release, context);
                    }
                }
            }
        }
    }
    
    /**
     * Content-removal callbacks carry no request context. Otherwise dispatch is the same as in the
     * other release events.
     */
    @Override
    public void contextDidFailToRemoveContentOfIssueRelease(@NonNull KCRemoveIssueReleaseContentOperation operation, @Nullable final KCIssue issue, @Nullable final KCIssueRelease release) {
        for (final KCRemoveIssueReleaseContentOperation.ContextListener listener: getListeners(issue, KCRemoveIssueReleaseContentOperation.ContextListener.class)) {
            listener.contextDidFailToRemoveContentOfIssueRelease(operation, issue, release);
        }
        if (issue != null && release != null) {
            final List<KCContextListener> listeners = snapshotListeners(weakReleaseListeners.get(issue.getObjectId() + "_" + release.getFormat()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    if (listener != null && listener instanceof KCRemoveIssueReleaseContentOperation.ContextListener) {
                        final KCRemoveIssueReleaseContentOperation.ContextListener l = (KCRemoveIssueReleaseContentOperation.ContextListener) listener;
                        l.contextDidFailToRemoveContentOfIssueRelease(operation, issue, release);
                    }
                }
            }
        }
    }
    
    /**
     * A finished download is relayed to strong download listeners first, then to weak listeners
     * registered for this release's format.
     */
    @Override
    public void contextDidFinishDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation, @Nullable final KCIssue issue, @Nullable final KCIssueRelease release, @NonNull final RequestContext context) {
        for (final KCDownloadIssueReleaseOperation.ContextListener listener: getListeners(issue, KCDownloadIssueReleaseOperation.ContextListener.class)) {
            listener.contextDidFinishDownloadingIssueRelease(operation, issue, release, context);
        }
        if (issue != null && release != null) {
            final List<KCContextListener> listeners = snapshotListeners(weakReleaseListeners.get(issue.getObjectId() + "_" + release.getFormat()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    if (listener != null && listener instanceof KCDownloadIssueReleaseOperation.ContextListener) {
                        final KCDownloadIssueReleaseOperation.ContextListener l = (KCDownloadIssueReleaseOperation.ContextListener)listener;
                        l.contextDidFinishDownloadingIssueRelease(operation, issue, release, context);
                    }
                }
            }
        }
    }
    
    /**
     * A finished install is relayed in the same order, filtered by the install listener interface.
     */
    @Override
    public void contextDidFinishInstallingIssueRelease(@NonNull KCInstallIssueReleaseOperation operation, @Nullable final KCIssue issue, @Nullable final KCIssueRelease release, @NonNull final RequestContext context) {
        for (final KCInstallIssueReleaseOperation.ContextListener listener: getListeners(issue, KCInstallIssueReleaseOperation.ContextListener.class)) {
            listener.contextDidFinishInstallingIssueRelease(operation, issue, release, context);
        }
        if (issue != null && release != null) {
            final List<KCContextListener> listeners = snapshotListeners(weakReleaseListeners.get(issue.getObjectId() + "_" + release.getFormat()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    if (listener != null && listener instanceof KCInstallIssueReleaseOperation.ContextListener) {
                        final KCInstallIssueReleaseOperation.ContextListener l = (KCInstallIssueReleaseOperation.ContextListener)listener;
                        l.contextDidFinishInstallingIssueRelease(operation, issue, release, context);
                    }
                }
            }
        }
    }
    
    /**
     * The img argument has no nullness annotation and is passed to every listener exactly as
     * received.
     */
    @Override
    public void contextDidFinishPreparingForReadingIssueRelease(@NonNull KCPrepareIssueReleaseForReadingOperation operation, @Nullable final KCIssue issue, @Nullable final KCIssueRelease release, @NonNull final RequestContext context, ImageView img) {
        for (final KCPrepareIssueReleaseForReadingOperation.ContextListener listener: getListeners(issue, KCPrepareIssueReleaseForReadingOperation.ContextListener.class)) {
            listener.contextDidFinishPreparingForReadingIssueRelease(operation, issue, release, context, img);
        }
        if (issue != null && release != null) {
            final List<KCContextListener> listeners = snapshotListeners(weakReleaseListeners.get(issue.getObjectId() + "_" + release.getFormat()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    if (listener != null && listener instanceof KCPrepareIssueReleaseForReadingOperation.ContextListener) {
                        final KCPrepareIssueReleaseForReadingOperation.ContextListener l = (KCPrepareIssueReleaseForReadingOperation.ContextListener) listener;
                        l.contextDidFinishPreparingForReadingIssueRelease(operation, issue, release, context, img);
                    }
                }
            }
        }
    }
    
    /**
     * A finished content removal is relayed to strong, then weak, removal listeners of the issue
     * and format.
     */
    @Override
    public void contextDidFinishRemovingContentOfIssueRelease(@NonNull KCRemoveIssueReleaseContentOperation operation, @Nullable final KCIssue issue, @Nullable final KCIssueRelease release) {
        for (final KCRemoveIssueReleaseContentOperation.ContextListener listener: getListeners(issue, KCRemoveIssueReleaseContentOperation.ContextListener.class)) {
            listener.contextDidFinishRemovingContentOfIssueRelease(operation, issue, release);
        }
        if (issue != null && release != null) {
            final List<KCContextListener> listeners = snapshotListeners(weakReleaseListeners.get(issue.getObjectId() + "_" + release.getFormat()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    if (listener != null && listener instanceof KCRemoveIssueReleaseContentOperation.ContextListener) {
                        final KCRemoveIssueReleaseContentOperation.ContextListener l = (KCRemoveIssueReleaseContentOperation.ContextListener) listener;
                        l.contextDidFinishRemovingContentOfIssueRelease(operation, issue, release);
                    }
                }
            }
        }
    }
    
    /**
     * A paused download is relayed with the same operation and request context to strong, then
     * weak, download listeners.
     */
    @Override
    public void contextDidPauseDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation, @Nullable final KCIssue issue, @Nullable final KCIssueRelease release, @NonNull final RequestContext context) {
        for (final KCDownloadIssueReleaseOperation.ContextListener listener: getListeners(issue, KCDownloadIssueReleaseOperation.ContextListener.class)) {
            listener.contextDidPauseDownloadingIssueRelease(operation, issue, release, context);
        }
        if (issue != null && release != null) {
            final List<KCContextListener> listeners = snapshotListeners(weakReleaseListeners.get(issue.getObjectId() + "_" + release.getFormat()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    if (listener != null && listener instanceof KCDownloadIssueReleaseOperation.ContextListener) {
                        final KCDownloadIssueReleaseOperation.ContextListener l = (KCDownloadIssueReleaseOperation.ContextListener)listener;
                        l.contextDidPauseDownloadingIssueRelease(operation, issue, release, context);
                    }
                }
            }
        }
    }
    
    /**
     * progress and total are passed on untouched; no ratio is computed here, so listeners work out
     * any percentage themselves.
     */
    @Override
    public void contextDidProgressDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation, @Nullable final KCIssue issue, @Nullable final KCIssueRelease release, final long progress, final long total, @NonNull final RequestContext context) {
        for (final KCDownloadIssueReleaseOperation.ContextListener listener: getListeners(issue, KCDownloadIssueReleaseOperation.ContextListener.class)) {
            listener.contextDidProgressDownloadingIssueRelease(operation, issue, release, progress, total, context);
        }
        if (issue != null && release != null) {
            final List<KCContextListener> listeners = snapshotListeners(weakReleaseListeners.get(issue.getObjectId() + "_" + release.getFormat()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    if (listener != null && listener instanceof KCDownloadIssueReleaseOperation.ContextListener) {
                        final KCDownloadIssueReleaseOperation.ContextListener l = (KCDownloadIssueReleaseOperation.ContextListener)listener;
                        l.contextDidProgressDownloadingIssueRelease(operation, issue, release, progress, total, context);
                    }
                }
            }
        }
    }
    
    /**
     * A download about to start is announced to strong, then weak, download listeners.
     */
    @Override
    public void contextWillStartDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation, @Nullable final KCIssue issue, @Nullable final KCIssueRelease release, @NonNull final RequestContext context) {
        for (final KCDownloadIssueReleaseOperation.ContextListener listener: getListeners(issue, KCDownloadIssueReleaseOperation.ContextListener.class)) {
            listener.contextWillStartDownloadingIssueRelease(operation, issue, release, context);
        }
        if (issue != null && release != null) {
            final List<KCContextListener> listeners = snapshotListeners(weakReleaseListeners.get(issue.getObjectId() + "_" + release.getFormat()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    if (listener != null && listener instanceof KCDownloadIssueReleaseOperation.ContextListener) {
                        final KCDownloadIssueReleaseOperation.ContextListener l = (KCDownloadIssueReleaseOperation.ContextListener)listener;
                        l.contextWillStartDownloadingIssueRelease(operation, issue, release, context);
                    }
                }
            }
        }
    }

    /**
     * An install about to start is announced to strong, then weak, install listeners.
     */
    @Override
    public void contextWillStartInstallingIssueRelease(@NonNull KCInstallIssueReleaseOperation operation, @Nullable final KCIssue issue, @Nullable final KCIssueRelease release, @NonNull final RequestContext context) {
        for (final KCInstallIssueReleaseOperation.ContextListener listener: getListeners(issue, KCInstallIssueReleaseOperation.ContextListener.class)) {
            listener.contextWillStartInstallingIssueRelease(operation, issue, release, context);
        }
        if (issue != null && release != null) {
            final List<KCContextListener> listeners = snapshotListeners(weakReleaseListeners.get(issue.getObjectId() + "_" + release.getFormat()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    if (listener != null && listener instanceof KCInstallIssueReleaseOperation.ContextListener) {
                        final KCInstallIssueReleaseOperation.ContextListener l = (KCInstallIssueReleaseOperation.ContextListener)listener;
                        l.contextWillStartInstallingIssueRelease(operation, issue, release, context);
                    }
                }
            }
        }
    }

    /**
     * Preparation for reading about to start is announced to strong, then weak,
     * prepare-for-reading listeners.
     */
    @Override
    public void contextWillStartPreparingForReadingIssueRelease(@NonNull KCPrepareIssueReleaseForReadingOperation operation, @Nullable final KCIssue issue, @Nullable final KCIssueRelease release, @NonNull final RequestContext context) {
        for (final KCPrepareIssueReleaseForReadingOperation.ContextListener listener: getListeners(issue, KCPrepareIssueReleaseForReadingOperation.ContextListener.class)) {
            listener.contextWillStartPreparingForReadingIssueRelease(operation, issue, release, context);
        }
        if (issue != null && release != null) {
            final List<KCContextListener> listeners = snapshotListeners(weakReleaseListeners.get(issue.getObjectId() + "_" + release.getFormat()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    if (listener != null && listener instanceof KCPrepareIssueReleaseForReadingOperation.ContextListener) {
                        final KCPrepareIssueReleaseForReadingOperation.ContextListener l = (KCPrepareIssueReleaseForReadingOperation.ContextListener)listener;
                        l.contextWillStartPreparingForReadingIssueRelease(operation, issue, release, context);
                    }
                }
            }
        }
    }

    /**
     * A content removal about to start is announced to strong, then weak, removal listeners. Like
     * the other removal events, it carries no request context.
     */
    @Override
    public void contextWillStartRemovingContentOfIssueRelease(@NonNull KCRemoveIssueReleaseContentOperation operation, @Nullable final KCIssue issue, @Nullable final KCIssueRelease release) {
        for (final KCRemoveIssueReleaseContentOperation.ContextListener listener: getListeners(issue, KCRemoveIssueReleaseContentOperation.ContextListener.class)) {
            listener.contextWillStartRemovingContentOfIssueRelease(operation, issue, release);
        }
        if (issue != null && release != null) {
            final List<KCContextListener> listeners = snapshotListeners(weakReleaseListeners.get(issue.getObjectId() + "_" + release.getFormat()));
            if (listeners != null) {
                for (final KCContextListener listener: listeners) {
                    if (listener != null && listener instanceof KCRemoveIssueReleaseContentOperation.ContextListener) {
                        final KCRemoveIssueReleaseContentOperation.ContextListener l = (KCRemoveIssueReleaseContentOperation.ContextListener)listener;
                        l.contextWillStartRemovingContentOfIssueRelease(operation, issue, release);
                    }
                }
            }
        }
    }
    
    /* Management */
    
    public void removeListener(@Nullable final KCIssue issue, @Nullable final KCContextListener listener) {
        // Null arguments make this a no-op. Only the strong registry is touched; both weak
        // registries are left as they are.
        if (issue != null && listener != null) {
            final List<KCContextListener> listeners = issueListeners.get(issue.getObjectId());
            if (listeners != null) {
                // List.remove drops only the first matching entry, so a listener added twice stays
                // registered once.
                listeners.remove(listener);
            }
        }
    }

    /**
     * Takes the format from the release when one is given. A null release leads to issue-level
     * registration only.
     */
    public void addWeakListener(@NonNull final KCIssue issue, @Nullable final KCIssueRelease release, @NonNull final KCContextListener listener) {
        String format = null;
        if (release != null) {
            format = release.getFormat();
        }
        // Delegates, so all weak registration goes through the String overload.
        addWeakListener(issue, format, listener);
    }
    
    /**
     * A listener given a format lands in two lists: the release list under the issue-plus-format
     * key and the issue-level list. It therefore hears both release events and issue status
     * changes.
     */
    public void addWeakListener(@NonNull final KCIssue issue,
        @Nullable final String format,
        @NonNull final KCContextListener listener) {
        // A null format skips the release list, so the listener will never get release events
        // through this tracker.
        if (format != null) {
            // Looks up or creates the weak list for the key, joined with "_" just as the release
            // callbacks build it when they dispatch.
            WeakArrayList<KCContextListener> listeners = weakReleaseListeners.get(issue.getObjectId() + "_" + format);
            if (listeners == null) {
                listeners = new WeakArrayList<>();
                weakReleaseListeners.put(issue.getObjectId() + "_" + format, listeners);
            }
            listeners.add(listener);
        }
        // Runs for every call, formatted or not, so the issue-level weak list gains an entry each
        // time.
        WeakArrayList<KCContextListener> listeners = weakIssueListeners.get(issue.getObjectId());
        if (listeners == null) {
            listeners = new WeakArrayList<>();
            weakIssueListeners.put(issue.getObjectId(), listeners);
        }
        // No duplicate check is made here; whether a repeat add is kept depends on
        // WeakArrayList.add.
        listeners.add(listener);
    }
    
}
