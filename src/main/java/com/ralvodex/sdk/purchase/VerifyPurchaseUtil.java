package com.ralvodex.sdk.purchase;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Hands the completed purchases of a billing update to {@link VerifyHelper} and reports each
 * result to the listener.
 */
public class VerifyPurchaseUtil {
    private static final VerifyPurchaseUtil INSTANCE = new VerifyPurchaseUtil();

    private int maxVerifyTime = 1;
    private OnVerifyPurchaseListener listener;

    public static VerifyPurchaseUtil getInstance() {
        return INSTANCE;
    }

    /** How many times a purchase is sent when its verification gets no answer; a refusal is final. */
    public VerifyPurchaseUtil setMaxVerifyTime(int maxVerifyTime) {
        this.maxVerifyTime = maxVerifyTime;
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        this.listener = listener;
        return this;
    }

    public VerifyPurchaseUtil build(Context context) {
        // Must run before purchases are verified, so VerifyHelper has its context.
        VerifyHelper.getInstance().init(context);
        return this;
    }

    /** Only an OK update is verified, and of it only the purchases in the PURCHASED state. */
    public void verifyPurchase(int responseCode, List<Purchase> purchases) {
        // A null list on an OK update is treated like a failed update: nothing is sent.
        if (responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // PENDING and UNSPECIFIED_STATE purchases are skipped and get no answer.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Only the first product of a purchase is sent. Type, price, currency, order id
                // and time are left null or 0.
                VerifyHelper.getInstance().verify(new GooglePurchase(null, purchase.getProducts().get(0), null, 0,
                        null, null, purchase.getPurchaseToken(), 0), listener);
            }
        }
    }

    public interface OnVerifyPurchaseListener {
        void onVerifyError(int errorCode, GooglePurchase purchase);

        void onVerifyFinish(GooglePurchase purchase);
    }
}
