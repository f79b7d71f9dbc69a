/*
 * Holds session state: the current session in a, a map b from placement type to h collections of
 * archived stats, and an optional save callback in e. c_2 runs take lock c while they update a and
 * save, and lock d guards b. a(f_2) archives a finished session's stats into b through a(type,
 * stats), a(d) turns a and b into one JSON object, and a() reads from configuration how many
 * sessions to keep.
 */
package com.fyber.inneractive.sdk.cache.session;

import com.fyber.inneractive.sdk.config.IAConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class d {
    public f_2 a = new f_2();
    public final Object c = new Object();
    /**
     * Taken both when iterating b for JSON and when adding to it, so serialization and archiving
     * of stats never run on b at the same time.
     */
    public final Object d = new Object();
    public HashMap<com.fyber.inneractive.sdk.cache.session.enums.b_2, h> b;
    /**
     * Optional; c_2 skips the report when this is null.
     */
    public a_2 e;

    public interface a_2 {
        void a(d from, boolean success, JSONObject json);
    }

    /**
     * The save callback argument is stored in e, which reports save results.
     */
    public d(int size, a_2 saveCallback) {
        this.b = new com.fyber.inneractive.sdk.cache.session.a_2(this, size);
        this.e = saveCallback;
    }

    /**
     * The result has a currentSession value from a.a() plus one array per key of b, named by the
     * enum constant's name and holding stats.a(true, true) for each element; any exception stops
     * filling and returns what was added so far.
     */
    public static JSONObject a(d instance) {
        JSONObject rv = new JSONObject();
        try {
            rv.put("currentSession", instance.a.a());

            synchronized (instance.d) {
                for (Map.Entry<com.fyber.inneractive.sdk.cache.session.enums.b_2, h> entry : instance.b.entrySet()) {
                    JSONArray array = new JSONArray();
                    com.fyber.inneractive.sdk.cache.session.enums.b_2 key = entry.getKey();
                    for (e stats : entry.getValue()) {
                        array.put(stats.a(true, true));
                    }
                    rv.put(key.name(), array);
                }
            }
        } catch (Exception ignored) {
        }
        return rv;
    }

    public final void a(com.fyber.inneractive.sdk.cache.session.enums.b_2 type, e stats) {
        synchronized (d) {
            h queue = b.get(type);
            // Placement types with no collection in b are dropped without notice.
            if (queue != null) {
                queue.add(stats);
            }
        }
    }

    public final void a(f_2 lastSession) {
        for (com.fyber.inneractive.sdk.cache.session.enums.b_2 placementType : com.fyber.inneractive.sdk.cache.session.enums.b_2.values()) {
            if (placementType != com.fyber.inneractive.sdk.cache.session.enums.b_2.NONE) {
                e stats = lastSession.a.get(placementType);
                // Only stats whose a counter is nonzero, which c_2 increments on IMPRESSION, are
                // archived; NONE is always skipped.
                if (stats != null && stats.a != 0) {
                    a(placementType, stats);
                }
            }
        }
    }

    // Configured number of sessions to keep, falling back to 5 when missing, invalid or negative.
    public int a() {
        com.fyber.inneractive.sdk.config.i_2 configEntry = IAConfigManager.M.u.b;
        int count = 5;
        String defaultValue = Integer.toString(5);

        // Example: 3 gives 3 and 0 gives 0; abc fails to parse so count keeps 5, and -2 parses but
        // falls back to 5.
        String value = configEntry.a.containsKey("number_of_sessions") ? configEntry.a.get("number_of_sessions") : defaultValue;

        try {
            count = Integer.parseInt(value);
        } catch (Throwable ignored) {
        }
        return count >= 0 ? count : 5;
    }

}
