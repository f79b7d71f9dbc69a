// Stand-in for Play Billing's Purchase (com.android.billingclient:billing, not served).
// The stand-in BillingClient never makes one by itself: only a test builds one and hands it to
// BillingClient.setTestPurchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String productId;
    private final String purchaseToken;
    private final boolean autoRenewing;
    private boolean acknowledged;

    /** A completed (PURCHASED), not yet acknowledged purchase of one product. */
    public Purchase(String productId, String purchaseToken, boolean autoRenewing) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.autoRenewing = autoRenewing;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always PURCHASED here, while Play Billing can also report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void setAcknowledged() {
        acknowledged = true;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
