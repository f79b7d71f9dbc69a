// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing, not served).
// There is no Play Store behind it: it connects, describes the products it is asked about (id and
// type, no offers), and answers every purchase flow unpaid (USER_CANCELED, no purchase). Only a
// test's own call to setTestPurchase makes the next flow for that product answer with a paid
// purchase; what is bought that way is then owned (queryPurchasesAsync) until consumed, and is
// in the purchase history.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Purchases a test has set, by product id, waiting for the billing flow of that product. */
    private static final Map<String, Purchase> TEST_PURCHASES = new HashMap<>();
    /** Every purchase bought through a flow, with its product type; OWNED: those not consumed. */
    private static final Map<Purchase, String> HISTORY = new LinkedHashMap<>();
    private static final Map<String, Purchase> OWNED = new HashMap<>();

    /**
     * Test hook: the next billing flow for the purchase's product answers with it, paid. Passing
     * null forgets every purchase set or bought this way.
     */
    public static synchronized void setTestPurchase(Purchase purchase) {
        if (purchase == null) {
            TEST_PURCHASES.clear();
            HISTORY.clear();
            OWNED.clear();
        } else {
            TEST_PURCHASES.put(purchase.getProducts().get(0), purchase);
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    /**
     * Setup finishes at once, inside this call, always OK; Play Billing reports it later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Every feature is unsupported here; Play Billing answers OK for supported ones.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "no store: " + feature + " is not supported");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), new ArrayList<>());
            return;
        }
        List<ProductDetails> list = new ArrayList<>();
        // Details are made for any id, with no price or offers; Play Billing leaves unknown
        // products out.
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            list.add(new ProductDetails(product.getProductId(), product.getProductType()));
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), list);
    }

    /**
     * The flow opens (OK is returned) and its outcome goes to the PurchasesUpdatedListener:
     * USER_CANCELED with no purchase, unless a test has set a purchase for the product.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        if (params.getProductDetailsParamsList().isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "no product");
        }
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = TEST_PURCHASES.remove(details.getProductId());
            if (purchase != null) {
                HISTORY.put(purchase, details.getProductType());
                OWNED.put(purchase.getPurchaseToken(), purchase);
            }
        }
        // The outcome reaches the listener before this call returns; in Play Billing it follows
        // the purchase screen.
        if (purchase == null) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "not paid"), null);
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
        }
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = OWNED.get(params.getPurchaseToken());
        }
        if (purchase == null) {
            responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"));
        } else {
            purchase.setAcknowledged();
            responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
        }
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = OWNED.remove(params.getPurchaseToken());
        }
        int code = purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
        responseListener.onConsumeResponse(result(code, purchase == null ? "not owned" : ""), params.getPurchaseToken());
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : OWNED.values()) {
                if (params.getProductType().equals(HISTORY.get(purchase))) {
                    list.add(purchase);
                }
            }
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list);
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<Purchase, String> entry : HISTORY.entrySet()) {
                if (params.getProductType().equals(entry.getValue())) {
                    list.add(new PurchaseHistoryRecord(entry.getKey()));
                }
            }
        }
        responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), list);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
