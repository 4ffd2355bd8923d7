/*
 * Declares the member store. It keeps timestamps for the last refresh and the last sync, each set
 * to now, read or deleted. It also keeps the connected member, which is saved, read, deleted or
 * observed through Rx types.
 */
package com.evdarix.lib.mlkc.dependencies.stores.member;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.model.KCMember;

import java.util.Date;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

/**
 * The connected member, and when it was last refreshed and synchronized.
 */
public interface IMemberStore {

    void updateLastUpdateAtToNow();

    /**
     * Marked non-null, so callers get a date even after deleteLastUpdateAt.
     */
    @NonNull
    Date getRefreshAt();

    void deleteLastUpdateAt();

    void updateLastSyncAtToNow();

    @NonNull
    Date getSyncAt();

    void deleteLastSyncAt();

    @NonNull
    Observable<KCMember> observeOnConnectedMemberChanges();

    @NonNull
    Completable saveConnectedMember(@NonNull String login, @NonNull String password, @NonNull String mid,
                                    @Nullable Map<String, Object> memberInfo, @NonNull Context context);

    @NonNull
    Completable saveConnectedMember(@NonNull KCMember member);

    @NonNull
    Completable deleteConnectedMember();

    /**
     * A Maybe, so it can complete without a member when none is connected.
     */
    @NonNull
    Maybe<KCMember> getConnectedMember();
}
