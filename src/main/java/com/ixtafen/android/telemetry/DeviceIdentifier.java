package com.ixtafen.android.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The identifier of this installation: a random UUID made on first use and kept in the app's
 * preferences.
 */
public final class DeviceIdentifier {
    public final String id;

    private DeviceIdentifier(String id) {
        this.id = id;
    }

    /**
     * Synchronized so two first calls in this process agree on one id. Clearing the app's data
     * makes a new id.
     */
    public static synchronized DeviceIdentifier getIdentifier(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device_identifier", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply() writes in the background. Later reads in this process already see the new
            // value.
            preferences.edit().putString("id", id).apply();
        }
        return new DeviceIdentifier(id);
    }
}
