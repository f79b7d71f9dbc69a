package com.ew.sdk.nads.ad.admob;

import android.os.Bundle;
import android.text.TextUtils;

import com.ew.sdk.ads.common.Constant;
import com.fineboost.core.config.AppConfig;
import com.fineboost.core.plugin.UserPrivacy;
import com.fineboost.utils.LogUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdRequestHelper {

    /**
     * Built afresh for each ad load, so a later change of consent or rating flags reaches the next
     * request.
     */
    public static AdRequest getAdRequest() {
        return createAdRequest();
    }

    /**
     * Builds a fresh request on each call from the current consent and rating flags.
     */
    public static AdRequest createAdRequest() {

        AdRequest.Builder builder = new AdRequest.Builder();
        if (!TextUtils.isEmpty(Constant.admobTestId)) {
            builder.addTestDevice(Constant.admobTestId);
        }

        if (LogUtils.isDebug()) LogUtils.debug("admob_childDirected: " + Constant.childDirected);
        if (Constant.childDirected) {
            builder.tagForChildDirectedTreatment(Constant.childDirected);
        }

        Bundle extras=null;

        // One Bundle is shared by all AdMob extras and made only when some flag needs it, so a
        // request with no flags carries no extras bundle.
        if (AppConfig.isDesignedForFamilies()) {
            extras = new Bundle();
            extras.putBoolean("is_designed_for_families", true);
        }

        // Without personalized-ads consent, request non-personalized ads
        if (!UserPrivacy.allowPersonalizedAds) {
            if (extras==null) extras = new Bundle();
            extras.putString("npa", "1");
        }

        if (LogUtils.isDebug()) LogUtils.debug("admob_max_rating: "+Constant.admobMaxRating);
        // An empty rating adds nothing; any non-empty one also marks the user under the age of
        // consent and is upper-cased, so "g" is sent as "G".
        if (!TextUtils.isEmpty(Constant.admobMaxRating)) {
            if (extras==null) extras = new Bundle();
            extras.putBoolean("tag_for_under_age_of_consent", true);
            extras.putString("max_ad_content_rating", Constant.admobMaxRating.toUpperCase());
        }

        if (extras!=null) {
            return builder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            return builder.build();
        }
    }
}
