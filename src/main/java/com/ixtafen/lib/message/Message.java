package com.ixtafen.lib.message;

/**
 * A message for one plugin: the plugin's tag and what it is asked to do.
 */
public class Message {
    public final String target;
    public final String action;

    public Message(String target, String action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public String toString() {
        // The form IxtafenMessage logs.
        return target + ":" + action;
    }
}
