/*
 * Runs a store purchase in three stages, each started from the previous one's callback: the store
 * purchase, the API's purchase/validate call with the receipt, then the store confirmation. Only a
 * completed confirmation sets the status to 0 and, when the setting asks for it, invalidates the
 * rights. The constructor used decides whether the product is an issue or a term, and the payload
 * names that kind and its mid. finish reports success or failure together with the status code.
 */
package com.evdarix.lib.mlkc.operations.standard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.KCContextListener;
import com.evdarix.lib.mlkc.context.RequestContext;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.model.KCTerm;
import com.evdarix.lib.mlkc.operations.apirequest.KCAPIRequestOperation;
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation;
import com.evdarix.lib.mlkc.utilities.purchase.KCPurchaseManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Buys an issue or a term in the store, has the kiosk's API validate the store's receipt
 * (purchase/validate, which grants the right), confirms the purchase with the store, then has the
 * rights fetched again. Status codes: 0 bought, 1 failed (the store's or the API's refusal).
 */
public class KCPurchaseProductOperation extends KCBaseOperation<KCPurchaseProductOperation, KCPurchaseProductOperation.Response> {

    public interface ContextListener extends KCContextListener {
        void contextWillStartPurchasingProduct(@NonNull KCPurchaseProductOperation operation, @NonNull RequestContext context);

        void contextDidFinishPurchasingProduct(@NonNull KCPurchaseProductOperation operation, int statusCode, @NonNull RequestContext context);

        void contextDidFailToPurchaseProduct(@NonNull KCPurchaseProductOperation operation, int statusCode, @NonNull RequestContext context);
    }

    public static class Response {
    }

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;

    /**
     * Exactly one of the two object ids is set, depending on the constructor; the other stays
     * null.
     */
    @Nullable
    private final String issueObjectId;
    @Nullable
    private final String termObjectId;
    @Nullable
    private final String productIdentifier;
    /**
     * Sent to both the purchase and the confirmation, for example term:abc for a term with mid
     * abc.
     */
    @NonNull
    private final String payload;
    @NonNull
    public final RequestContext requestContext;
    /**
     * Starts at 1 and becomes the store's code when the store refuses the purchase. It becomes 0
     * only after confirmation, so a failed validation or confirmation leaves it at 1.
     */
    private int statusCode = STATUS_FAILURE;

    public KCPurchaseProductOperation(@NonNull KCContext context, @NonNull KCIssue issue, @NonNull RequestContext requestContext) {
        super(context, Worker.BACKGROUND);
        issueObjectId = issue.getObjectId();
        termObjectId = null;
        productIdentifier = issue.getProductIdentifier();
        payload = "issue:" + issue.getMid();
        this.requestContext = requestContext;
    }

    public KCPurchaseProductOperation(@NonNull KCContext context, @NonNull KCTerm term, @NonNull RequestContext requestContext) {
        super(context, Worker.BACKGROUND);
        issueObjectId = null;
        termObjectId = term.getObjectId();
        productIdentifier = term.getProductIdentifier();
        payload = "term:" + term.getMid();
        this.requestContext = requestContext;
    }

    @Nullable
    public String getIssueObjectId() {
        return issueObjectId;
    }

    @Nullable
    public String getTermObjectId() {
        return termObjectId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public void execute() {
        mKCCtx.notifyListeners(ContextListener.class, l -> l.contextWillStartPurchasingProduct(this, requestContext));
        final KCPurchaseManager purchaseManager = mKCCtx.getPurchaseManager();
        // With no purchase manager or an empty product id, the run fails before the store is
        // called and the status stays 1.
        if (purchaseManager == null || productIdentifier == null || productIdentifier.isEmpty()) {
            triggerFailure("Nothing to buy it with");
            return;
        }
        purchaseManager.purchase(payload, productIdentifier, new KCPurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchaseSuccess(@Nullable String receipt) {
                // The receipt goes to the API before the store is asked to confirm.
                validate(purchaseManager, receipt);
            }

            @Override
            public void onPurchaseFailure(int code, @Nullable String message) {
                // The store's own code is kept, so listeners see it rather than 1.
                statusCode = code;
                triggerFailure(new Error(code, message));
            }
        });
    }

    private void validate(@NonNull KCPurchaseManager purchaseManager, @Nullable String receipt) {
        final Map<String, Object> params = new HashMap<>();
        params.put("payment_service_provider", mKCCtx.getSettings().getPaymentServiceProvider());
        params.put("device_id", mKCCtx.getSettings().getDeviceId(mKCCtx));
        final KCMember member = KCMember.getMainAuthenticatedMember();
        // Without an authenticated member, member is sent as null.
        params.put("member", member != null ? member.getMid() : null);
        params.put("product_id", productIdentifier);
        params.put("receipt", receipt);
        // Confirmation is requested only from this request's callback, once the API has answered.
        KCAPIRequestOperation.enqueue(this, "purchase", "validate", params, response ->
                purchaseManager.confirmPurchase(payload, productIdentifier, new KCPurchaseManager.PurchaseCallback() {
                    @Override
                    public void onPurchaseSuccess(@Nullable String confirmation) {
                        statusCode = STATUS_SUCCESS;
                        // Rights are invalidated only when this setting is on.
                        if (mKCCtx.getSettings().isShouldAutoRefreshRightsAndConsumablesAfterPurchasingTerm()) {
                            mKCCtx.invalidateRights();
                        }
                        triggerSuccess(new Response());
                    }

                    @Override
                    public void onPurchaseFailure(int code, @Nullable String message) {
                        // The status is not changed here, so it stays 1 even though the store
                        // purchase itself went through.
                        triggerFailure(new Error(code, message));
                    }
                }));
    }

    @Override
    public void finish() {
        if (getResultError() == null) {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFinishPurchasingProduct(this, statusCode, requestContext));
        } else {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFailToPurchaseProduct(this, statusCode, requestContext));
        }
    }
}
