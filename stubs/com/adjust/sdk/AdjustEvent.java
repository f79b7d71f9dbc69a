// Stand-in for Adjust SDK's com.adjust.sdk.AdjustEvent (not served by any registry here).
package com.adjust.sdk;

public class AdjustEvent {
    private final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public String getEventToken() {
        return eventToken;
    }
}
