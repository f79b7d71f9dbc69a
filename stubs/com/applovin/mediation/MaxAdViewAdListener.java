// Stand-in for AppLovin MAX's com.applovin.mediation.MaxAdViewAdListener (not served by any registry here).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
}
