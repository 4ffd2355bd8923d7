package com.evdarix.mlks.core.utilities.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.dependencyinjection.manager.KcVersionManager;
import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.utilities.Utils;

import io.realm.Sort;

/**
 * Issue lookups of the kiosk shell.
 */
public final class KSIssue {

    private KSIssue() {
    }

    /**
     * Among the add-ins of the same parent issue that carry the add-in's name, the one the user has
     * a right for; the add-in itself when none has.
     */
    @NonNull
    public static KCIssue getMostRelevantAddin(@NonNull KCContext kcContext, @NonNull KCIssue addin) {
        if (addin.getHasRight() || addin.getAddInParentIssue() == null) {
            return addin;
        }
        for (KCIssue candidate : KCIssue.getAddIns(addin.getAddInParentIssue())) {
            if (candidate.getHasRight() && candidate.getName() != null && candidate.getName().equals(addin.getName())) {
                return candidate;
            }
        }
        return addin;
    }

    /**
     * The latest issue (not an add-in) of the title's version the user reads.
     */
    @Nullable
    public static KCIssue getLastIssue(@NonNull Context context, @NonNull KCTitle title) {
        KCVersion version = KcVersionManager.INSTANCE.getUserVersion(context, title);
        if (version == null) {
            return null;
        }
        return Utils.getRealmInstance().where(KCIssue.class)
                .equalTo("parentVersion.objectId", version.getObjectId())
                .equalTo("isAddIn", false)
                .sort("date", Sort.DESCENDING)
                .findFirst();
    }

    /**
     * The latest issue (not an add-in) of the catalogue.
     */
    @Nullable
    public static KCIssue getLastIssue(@NonNull KCContext kcContext) {
        return Utils.getRealmInstance().where(KCIssue.class)
                .equalTo("isAddIn", false)
                .sort("date", Sort.DESCENDING)
                .findFirst();
    }
}
