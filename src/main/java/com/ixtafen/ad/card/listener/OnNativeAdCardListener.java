/*
 * Receives the more-games dialog's events, from its opening through card selections and clicks to
 * its closing.
 */
package com.ixtafen.ad.card.listener;

import com.ixtafen.ad.card.info.AdInfo;

public interface OnNativeAdCardListener {
    void onShow();

    void onAdSelect(AdInfo adInfo);

    void onAdClick(AdInfo adInfo);

    void onClose();
}
