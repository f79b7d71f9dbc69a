// Stand-in for the data-acquisition (analytics) SDK's agent (com.fineboost.sdk.dataacqu), which no
// registry serves. Nothing is sent anywhere: tracked events and user properties are kept in memory
// so tests can read them, and init reports through its callback.
package com.fineboost.sdk.dataacqu;

import android.content.Context;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YFDataAgent {
    /** Read by callers only to check that the SDK is present. */
    public static int do_ = 0;

    /** One tracked event: the app key of the instance that sent it ("" for the static calls). */
    public static final class Event {
        public final String appKey;
        public final String name;
        public final Map<String, Object> params;

        Event(String appKey, String name, Map<?, ?> params) {
            this.appKey = appKey;
            this.name = name;
            Map<String, Object> copy = new HashMap<>();
            if (params != null) {
                for (Map.Entry<?, ?> e : params.entrySet()) copy.put(String.valueOf(e.getKey()), e.getValue());
            }
            this.params = Collections.unmodifiableMap(copy);
        }
    }

    private static final Map<String, YFDataAgent> INSTANCES = new HashMap<>();
    private static final List<Event> EVENTS = new ArrayList<>();
    private static final Map<String, Object> USER_PROPERTIES = new HashMap<>();
    private static boolean initialized;
    private static boolean logSwitch;
    private static boolean resumed;

    private final String appKey;

    private YFDataAgent(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized void init(Context context, AcquInitCallBack callBack) {
        if (context == null) {
            if (callBack != null) callBack.onInitFailed("context is null");
            return;
        }
        initialized = true;
        if (callBack != null) callBack.onInitSuccess();
    }

    public static synchronized YFDataAgent sharedInstance(String appKey) {
        YFDataAgent agent = INSTANCES.get(appKey);
        if (agent == null) {
            agent = new YFDataAgent(appKey);
            INSTANCES.put(appKey, agent);
        }
        return agent;
    }

    public void event(String name, Map<?, ?> params) {
        record(new Event(appKey, name, params));
    }

    public static void trackEvents(String name, Map<?, ?> params) {
        record(new Event("", name, params));
    }

    public static synchronized void trackUserSet(Map<String, ?> properties) {
        if (properties != null) USER_PROPERTIES.putAll(properties);
    }

    public static void setLogSwitch(boolean on) {
        logSwitch = on;
    }

    public static synchronized void onResume() {
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    public static synchronized void onDestroy() {
        resumed = false;
    }

    private static synchronized void record(Event event) {
        EVENTS.add(event);
        if (logSwitch) System.out.println("YFDataAgent event " + event.name + " " + event.params);
    }

    // For tests: what the agent was given.

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(EVENTS);
    }

    public static synchronized Map<String, Object> getUserProperties() {
        return new HashMap<>(USER_PROPERTIES);
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized boolean isResumed() {
        return resumed;
    }

    public static synchronized void reset() {
        EVENTS.clear();
        USER_PROPERTIES.clear();
        INSTANCES.clear();
        initialized = false;
        resumed = false;
    }
}
