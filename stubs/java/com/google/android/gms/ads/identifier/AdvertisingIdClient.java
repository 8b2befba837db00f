/*
 * Stand-in for Google Play services' advertising id client
 * (com.google.android.gms.ads.identifier.AdvertisingIdClient), only the members this project calls.
 * It stands in for the device's Play services: the id is made once per app install and kept, so
 * every call answers the same id.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

    private static final String PREFS = "play_services_advertising_id";
    private static final String ID = "id";

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(ID, id).apply();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
