/*
 * Sends one user property to the analytics agent as a one-entry map, and does nothing when the
 * agent's classes are missing at runtime.
 */
package com.ixtafen.feedback.internal;

import com.fineboost.sdk.dataacqu.YFDataAgent;

import java.util.HashMap;
import java.util.Map;

public class EasProUtil {
    public static void setUserProperty(String key, Object value)
    {
        try
        {
            // The unreachable throw makes the checked ClassNotFoundException legal in the catch
            // clause; NoClassDefFoundError covers the actual missing-class case.
            if (false)
            {
                throw (ClassNotFoundException) null;
            }
            // Touches the SDK class so a missing SDK skips the tracking call
            int classCheck = YFDataAgent.do_;

            // The agent takes a map, so the single key and value are wrapped in a new one on each
            // call.
            Map<String, Object> map = new HashMap<>();
            map.put(key, value);
            YFDataAgent.trackUserSet(map);
        }
        catch (ClassNotFoundException | NoClassDefFoundError ignored)
        {

        }
    }
}
