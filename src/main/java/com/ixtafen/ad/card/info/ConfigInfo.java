package com.ixtafen.ad.card.info;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad-card config: the dialog's title and show rules (cdTime in seconds, the offset a position
 * must reach, maxShow, loopCount rounds of automatic paging, closeStartDelay seconds before the
 * close button shows) and the cards, highest weight first.
 */
public class ConfigInfo {
    public boolean isOpen;
    public String title;
    public int cdTime;
    public int offset;
    public int maxShow;
    public int loopCount;
    public int closeStartDelay;
    public final List<AdInfo> adList = new ArrayList<>();

    /**
     * Adds a card unless its game is already installed here.
     */
    public void addAdInfo(Context context, AdInfo adInfo) {
        // Checked only when the card is added, so a game installed later stays in the list;
        // canShow checks again.
        if (!isInstalled(context, adInfo.pkg)) {
            adList.add(adInfo);
        }
    }

    /**
     * True when the card is switched on and one of its games is not installed.
     */
    public boolean canShow(Context context) {
        // A switched-off config never shows. An empty card list also gives false.
        if (!isOpen) {
            return false;
        }
        for (AdInfo adInfo : adList) {
            if (!isInstalled(context, adInfo.pkg)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            // Throws NameNotFoundException for a package that is absent or not visible to this
            // app.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
