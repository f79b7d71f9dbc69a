/*
 * Applies one session event to a shared d instance and then saves the state. While holding the d's
 * lock c, run either replaces the current session object or increments one counter of the
 * placement's stats. It then serializes the whole d with d.a(d), passes the UTF-8 bytes and the
 * name session_details.json to p.a, and hands that call's boolean result and the JSON to the d's
 * callback e when one is set.
 */
package com.fyber.inneractive.sdk.cache.session;

import com.fyber.inneractive.sdk.util.p;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class c_2 implements Runnable {

    public final d c;
    public final com.fyber.inneractive.sdk.cache.session.enums.a_2 a_5;
    public final com.fyber.inneractive.sdk.cache.session.enums.b_2 b;

    public c_2(d sessionManager, com.fyber.inneractive.sdk.cache.session.enums.a_2 event,
            com.fyber.inneractive.sdk.cache.session.enums.b_2 placement) {
        this.c = sessionManager;
        this.a_5 = event;
        this.b = placement;
    }

    @Override
    public void run() {
        // Holding c.c keeps the update, snapshot, save and callback of one event together, so
        // runnables sharing the same d never interleave these steps.
        synchronized (c.c) {
            com.fyber.inneractive.sdk.cache.session.enums.a_2 event = this.a_5;
            // A new session replaces the current one; other events bump the placement's counter.
            if (event != com.fyber.inneractive.sdk.cache.session.enums.a_2.NEW_SESSION) {
                f_2 session = c.a;
                com.fyber.inneractive.sdk.cache.session.enums.b_2 placement = b;
                e sessionStats = session.a.get(placement);
                // A placement with no entry in the map changes nothing, but the state is still
                // serialized and saved below.
                if (sessionStats != null) {
                    // CLICK bumps b, COMPLETION bumps c and IMPRESSION bumps a; any other event
                    // leaves the counters as they are.
                    switch (event) {
                        case CLICK:
                            ++sessionStats.b;
                            break;
                        case COMPLETION:
                            ++sessionStats.c;
                            break;
                        case IMPRESSION:
                            ++sessionStats.a;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Replacing the object drops every counter of the previous session; the placement
                // field is not read on this path.
                c.a = new f_2();
            }

            JSONObject json = d.a(c);

            // UTF-8 is always supported on the platform, so the catch is not expected to run; if
            // it did, the callback would still get false.
            boolean saveResult = false;
            try {
                saveResult = p.a("session_details.json", p.a, json.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }

            d sessionManager = c;
            d.a_2 saveCallback = sessionManager.e;
            if (saveCallback != null) {
                saveCallback.a(sessionManager, saveResult, json);
            }
        }
    }
}
