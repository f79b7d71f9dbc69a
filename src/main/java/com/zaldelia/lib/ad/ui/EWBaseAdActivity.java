/*
 * Base activity that, during creation, shows an ad when the application's break-ad flag and
 * shouldShowAd() both allow it. After the ad, onAdDismissed() runs; subclasses override the three
 * hooks to change this.
 */
package com.zaldelia.lib.ad.ui;

import android.os.Bundle;

import com.zaldelia.lib.ad.BaseAdApplication;
import com.zaldelia.lib.ad.helper.AdHelper;

public abstract class EWBaseAdActivity extends EWDefaultActivity {

    // Runs the pre-ad hook, then shows the ad and calls back once it is done
    protected void showAd() {
        onBeforeAd();
        AdHelper.showAdThen(this, this::onAdCallback);
    }

    /**
     * Returns Void so the method reference can serve as the callback for AdHelper.showAdThen; the
     * null return carries no value.
     */
    private Void onAdCallback() {
        onAdDismissed();
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so any ad starts from an activity that is already created.
        if (BaseAdApplication.APPCONTEXT.isBreakAdEnabled() && shouldShowAd()) {
            showAd();
        }
    }

    public boolean shouldShowAd() {
        return true;
    }

    public void onBeforeAd() {

    }

    public void onAdDismissed() {

    }

}
