/*
 * Turns a launch intent into a dynamic link lookup and hands the link inside it to the app's deep
 * link parser. It returns true only when a link was found and the parser handled it.
 */
package com.evdarix.mlks.config.firebasedl;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.utils.DeepLinkingUtils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

/**
 * The deep link inside a dynamic link is opened like any other app deep link.
 */
public class KSFirebaseDLConfiguration implements IFirebaseDLConfiguration {

    @Override
    public boolean FirebaseDLShouldHandleIntent(@NonNull KSRootActivity activity, @NonNull Intent intent) {
        Task<PendingDynamicLinkData> task = FirebaseDynamicLinks.getInstance().getDynamicLink(intent);
        // Only a task that has already succeeded when this line runs yields data. A task still
        // pending or failed gives null, and the method returns false.
        PendingDynamicLinkData data = task.isSuccessful() ? task.getResult() : null;
        Uri link = data != null ? data.getLink() : null;
        // Returns false when there is no link. Otherwise the result is whatever parseDeeplink
        // returns.
        return link != null && DeepLinkingUtils.parseDeeplink(activity, link.toString());
    }
}
