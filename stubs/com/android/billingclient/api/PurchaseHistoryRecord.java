// Stand-in for Play Billing's PurchaseHistoryRecord (com.android.billingclient:billing, not served):
// the products of a purchase made earlier, consumed or not.
package com.android.billingclient.api;

import java.util.List;

public final class PurchaseHistoryRecord {
    private final List<String> products;
    private final String purchaseToken;

    PurchaseHistoryRecord(Purchase purchase) {
        this.products = purchase.getProducts();
        this.purchaseToken = purchase.getPurchaseToken();
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
