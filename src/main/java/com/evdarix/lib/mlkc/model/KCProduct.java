/*
 * Keeps a store product in Realm, looked up by productIdentifier: KCTerm.getProduct finds the
 * first product whose identifier equals the term's, and an issue with a non-empty
 * productIdentifier becomes purchasable.
 */
package com.evdarix.lib.mlkc.model;

import androidx.annotation.Nullable;

import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * A product of the store (an issue or a term for sale) and its price there.
 */
public class KCProduct extends RealmObject {

    @PrimaryKey
    @Required
    private String objectId = UUID.randomUUID().toString();
    private String productIdentifier;
    /**
     * A boxed Double so the price can be missing; getPriceValue then returns null, and callers
     * unboxing it must check first.
     */
    private Double priceValue;
    private String localizedPrice;

    public String getObjectId() {
        return objectId;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    @Nullable
    public Double getPriceValue() {
        return priceValue;
    }

    public void setPriceValue(@Nullable Double priceValue) {
        this.priceValue = priceValue;
    }

    @Nullable
    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public void setLocalizedPrice(@Nullable String localizedPrice) {
        this.localizedPrice = localizedPrice;
    }
}
