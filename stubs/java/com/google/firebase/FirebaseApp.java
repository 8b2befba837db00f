/* Stand-in for Firebase core (com.google.firebase.FirebaseApp), only the members this project calls. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;
    private final String name;

    private FirebaseApp(String name) {
        this.name = name;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        return getInstance();
    }

    /** The default app; created on first use, as the real SDK's start-up provider does. */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp("[DEFAULT]");
        }
        return defaultApp;
    }

    public String getName() {
        return name;
    }
}
