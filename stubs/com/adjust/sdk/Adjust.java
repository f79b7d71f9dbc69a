// Stand-in for Adjust SDK's com.adjust.sdk.Adjust (not served by any registry here). Nothing is
// sent anywhere: events tracked after onCreate are kept in `sentEvents`, in order, as the queue an
// upload would take; events tracked before onCreate are dropped, as the SDK drops them.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Read before the board is filled, so the check below measures only what this level pays.
 */
public class Adjust {
    public static final List<String> sentEvents = Collections.synchronizedList(new ArrayList<>());
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null && event != null) sentEvents.add(event.getEventToken());
    }

    /**
     * No session tracking here, unlike the Adjust SDK.
     */
    public static void onResume() {
    }

    public static void onPause() {
    }
}
