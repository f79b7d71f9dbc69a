/*
 * Holds the settings the app gives the library: app id, secret and channel through chained
 * setters, an auto-event flag, and one PluginConfig of per-plugin switches. IxtafenCore keeps a
 * single instance and reads the id, secret and channel from it.
 */
package com.ixtafen.lib.core.config;

/** What the app tells the library about itself, and which plugins the library may use. */
public class SdkLocalConfig {
    private String ixtafenAppId;
    private String ixtafenAppSecret;
    private String channel;
    private boolean autoEvent;
    private final PluginConfig pluginConfig = new PluginConfig();

    public String getIxtafenAppId() {
        return ixtafenAppId;
    }

    /**
     * Each setter returns this, so all three values can be set in one chained statement.
     */
    public SdkLocalConfig setIxtafenAppId(String ixtafenAppId) {
        this.ixtafenAppId = ixtafenAppId;
        return this;
    }

    public String getIxtafenAppSecret() {
        return ixtafenAppSecret;
    }

    public SdkLocalConfig setIxtafenAppSecret(String ixtafenAppSecret) {
        this.ixtafenAppSecret = ixtafenAppSecret;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public SdkLocalConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public boolean isAutoEvent() {
        return autoEvent;
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    /** Each plugin is on unless switched off, except the Yifan event tracker, which is off until a plugin asks for it. */
    public static class PluginConfig {
        /**
         * Only yfEvent can be changed through this class; the five flags here read true as
         * initialised.
         */
        private boolean umeng = true;
        private boolean billing = true;
        private boolean firebase = true;
        private boolean adjust = true;
        private boolean ars = true;
        private boolean yfEvent;

        public boolean canUmeng() {
            return umeng;
        }

        public boolean canBilling() {
            return billing;
        }

        public boolean canFirebase() {
            return firebase;
        }

        public boolean canAdjust() {
            return adjust;
        }

        public boolean canArs() {
            return ars;
        }

        public boolean canYFEvent() {
            return yfEvent;
        }

        /**
         * Returns this, so the call can be chained after getPluginConfig().
         */
        public PluginConfig setYFEvent(boolean yfEvent) {
            this.yfEvent = yfEvent;
            return this;
        }
    }
}
