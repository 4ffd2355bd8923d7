/*
 * Keeps an offer in Realm with its availability, status, store product identifier and three scopes
 * stored as JSON array text. The scope getters parse that text into a fresh list of mids on every
 * call, so changing a returned list leaves the term untouched. purchase enqueues a purchase
 * operation for the term, and getProduct finds the store product whose identifier matches the
 * term's.
 */
package com.evdarix.lib.mlkc.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.RequestContext;
import com.evdarix.lib.mlkc.operations.standard.KCPurchaseProductOperation;
import com.evdarix.lib.mlkc.utilities.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * An offer (a subscription or another kind) and the titles, versions and issues it covers; each raw scope is a JSON
 * array of mids.
 */
public class KCTerm extends RealmObject {

    /**
     * Stored by ordinal through setRawStatus; unlike the issue and release enums, this one has no
     * fromInt to read the int back.
     */
    public enum Status {
        NONE,
        PURCHASABLE;

        public int toInt() {
            return ordinal();
        }
    }

    @PrimaryKey
    @Required
    private String objectId = UUID.randomUUID().toString();
    private String mid;
    private String name;
    private String kind;
    private boolean isAvailable;
    /**
     * Only raw int accessors are given; nothing in this class chooses between NONE and
     * PURCHASABLE.
     */
    private int rawStatus;
    private String productIdentifier;
    /**
     * Each scope holds JSON array text such as ["a","b"], which getScopeTitle, getScopeVersion and
     * getScopeIssue turn into a list of those strings.
     */
    private String rawScopeTitle;
    private String rawScopeVersion;
    private String rawScopeIssue;

    @NonNull
    public static List<Object> getScopeTitle(@NonNull KCTerm term) {
        return mids(term.rawScopeTitle);
    }

    @NonNull
    public static List<Object> getScopeVersion(@NonNull KCTerm term) {
        return mids(term.rawScopeVersion);
    }

    @NonNull
    public static List<Object> getScopeIssue(@NonNull KCTerm term) {
        return mids(term.rawScopeIssue);
    }

    /**
     * Null or empty text gives an empty list. A JSONException prints its stack trace and is
     * swallowed: text that is not an array gives an empty list, and elements read before a failure
     * stay in the list.
     */
    @NonNull
    private static List<Object> mids(@Nullable String rawScope) {
        final List<Object> mids = new ArrayList<>();
        if (rawScope == null || rawScope.isEmpty()) {
            return mids;
        }
        try {
            final JSONArray array = new JSONArray(rawScope);
            for (int i = 0; i < array.length(); i++) {
                mids.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mids;
    }

    /**
     * Buys the term through the context's purchase backend.
     */
    public static void purchase(@NonNull KCContext context, @NonNull KCTerm term) {
        // Passes RequestContext.none() where KCIssue.requestContent passes the caller's request
        // context.
        context.enqueueOperation(new KCPurchaseProductOperation(context, term, RequestContext.none()));
    }

    /**
     * The store product sold for this term.
     */
    @Nullable
    public static KCProduct getProduct(@NonNull KCTerm term) {
        // A null identifier returns null without a query; otherwise the first stored product with
        // an equal identifier is returned, or null when none is stored.
        if (term.productIdentifier == null) {
            return null;
        }
        return Utils.getRealmInstance().where(KCProduct.class)
                .equalTo("productIdentifier", term.productIdentifier)
                .findFirst();
    }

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

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public int getRawStatus() {
        return rawStatus;
    }

    public void setRawStatus(int rawStatus) {
        this.rawStatus = rawStatus;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    @Nullable
    public String getRawScopeTitle() {
        return rawScopeTitle;
    }

    public void setRawScopeTitle(@Nullable String rawScopeTitle) {
        this.rawScopeTitle = rawScopeTitle;
    }

    @Nullable
    public String getRawScopeVersion() {
        return rawScopeVersion;
    }

    public void setRawScopeVersion(@Nullable String rawScopeVersion) {
        this.rawScopeVersion = rawScopeVersion;
    }

    @Nullable
    public String getRawScopeIssue() {
        return rawScopeIssue;
    }

    public void setRawScopeIssue(@Nullable String rawScopeIssue) {
        this.rawScopeIssue = rawScopeIssue;
    }
}
