package com.evdarix.lib.mlkc.dependencies.stores.rights;

import androidx.annotation.NonNull;

import com.evdarix.lib.mlkc.model.KCRight;

import java.util.Date;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * The member's rights, and when they were last refreshed and synchronized.
 */
public interface IRightsStore {

    void deleteLastSyncAt();

    void deleteLastUpdateAt();

    @NonNull
    Date getRefreshAt();

    @NonNull
    Date getSyncAt();

    @NonNull
    Observable<List<KCRight>> observeOnRightsChanges();

    void updateLastSyncAtToNow();

    void updateLastUpdateAtToNow();

    @NonNull
    Completable deleteRights();

    @NonNull
    Single<List<KCRight>> getRights();

    /**
     * Replaces every stored right by these and compiles the issues' rights again.
     */
    @NonNull
    Completable resetRights(@NonNull List<KCRight> rights);

    /**
     * Stores these rights, in place of the stored ones with the same mid, and compiles the issues' rights again.
     */
    @NonNull
    Completable saveRights(@NonNull List<KCRight> rights);
}
