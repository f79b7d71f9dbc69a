package com.ixtafen.lib.message;

import android.util.Log;

/**
 * Sends messages to the plugins. No plugin of this app listens for them, so a message is only
 * logged.
 */
public final class IxtafenMessage {
    private IxtafenMessage() {
    }

    public static void sendMessage(Message message) {
        // The message is logged in its "target:action" form.
        Log.i("IxtafenMessage", "send " + message);
    }
}
