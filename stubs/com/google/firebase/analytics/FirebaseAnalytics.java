// Stand-in for the Firebase Analytics service (not served here): one instance per application.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Unlike the real class, nothing here logs events.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
