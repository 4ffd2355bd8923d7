package com.evdarix.mlks.utils;

import androidx.annotation.NonNull;

import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.mlks.R;
import com.evdarix.mlks.core.KSRootActivity;

/**
 * Downloaded content the device can no longer read.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * Asks whether to remove the release whose content cannot be read; on yes its content is removed,
     * so the issue can be downloaded again.
     */
    public static void askUserToDeleteReleaseFromDB(@NonNull KSRootActivity activity, @NonNull KCIssueRelease release) {
        KCIssue issue = release.getParentIssue();
        if (issue == null) {
            return;
        }
        String releaseId = release.getObjectId();
        activity.showMessage(R.string.ks_core_popup_error_title, R.string.ks_core_popup_unreadable_content_text,
                (dialog, which) -> KCIssue.removeContent(activity.getKCContext(), issue, releaseId),
                KSRootActivity::onExitCancelled);
    }
}
