package com.ixtafen.nativead;

import java.util.Map;

/**
 * Receives the native ad show and click events.
 */
public interface EventTracker {
    /**
     * values is a raw Map; its key and value types are not fixed here.
     */
    void onEvent(String key, Map values);
}
