/*
 * Holds one purchase in public final fields that are set once in the constructor.
 * VerifyPurchaseUtil fills in only the product id and the purchase token, leaving the other texts
 * null and the numbers 0, while VerifyHelper.verifyPurchase passes every field.
 */
package com.ralvodex.sdk.purchase;

/** A Google Play purchase as it is sent for verification. */
public class GooglePurchase {
    public final String type;
    public final String productId;
    public final String price;
    public final long priceMicros;
    public final String currencyCode;
    public final String orderId;
    public final String purchaseToken;
    public final long purchaseTime;

    public GooglePurchase(String type, String productId, String price, long priceMicros, String currencyCode,
                          String orderId, String purchaseToken, long purchaseTime) {
        this.type = type;
        this.productId = productId;
        this.price = price;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }
}
