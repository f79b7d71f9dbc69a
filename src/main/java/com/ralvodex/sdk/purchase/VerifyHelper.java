package com.ralvodex.sdk.purchase;

import android.content.Context;

import com.ralvodex.sdk.purchase.e.SdkLogger;

/**
 * Sends purchases to the purchase verification server. That server cannot be reached from this
 * build, so every purchase is refused: none is ever reported verified.
 */
public class VerifyHelper {
    /** The error code a refused purchase is reported with. */
    public static final int ERROR_REFUSED = 1;
    private static final String TAG = "VerifyHelper";
    /**
     * One shared instance; init sets its context for the whole program.
     */
    private static final VerifyHelper INSTANCE = new VerifyHelper();

    private Context context;

    public static VerifyHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept, so this singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Same as verify, built from loose fields.
     */
    public void verifyPurchase(String type, String productId, String price, long priceMicros, String currencyCode,
                               String orderId, String purchaseToken, long purchaseTime,
                               VerifyPurchaseUtil.OnVerifyPurchaseListener listener) {
        verify(new GooglePurchase(type, productId, price, priceMicros, currencyCode, orderId, purchaseToken, purchaseTime),
                listener);
    }

    void verify(GooglePurchase purchase, VerifyPurchaseUtil.OnVerifyPurchaseListener listener) {
        SdkLogger.log(TAG, "verification refused: " + purchase.productId + (context == null ? " (not initialised)" : ""));
        // The listener is called synchronously, before verify returns. This is the only answer
        // verify gives.
        if (listener != null) {
            listener.onVerifyError(ERROR_REFUSED, purchase);
        }
    }
}
