package com.ixtafen.nativead;

/**
 * Marks the object that is handed to {@link NativeAdSdk#setListener}.
 */
public interface NativeAdListener {
}
