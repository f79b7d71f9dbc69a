// Stand-in for AppLovin SDK's com.applovin.sdk.AppLovinMediationProvider (not served by any registry here).
package com.applovin.sdk;

public class AppLovinMediationProvider {
    public static final String MAX = "max";
}
