/*
 * Gets the FirebaseAnalytics instance for the host activity when the plugin is created and keeps
 * it in a field.
 */
package dk.jaltator.firebaseanalytics;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import dk.jaltator.player.Plugin;

public class FirebaseAnalyticsPlugin extends Plugin {

    private static final String TAG = "dk.jaltator.firebaseanalytics.FirebaseAnalyticsPlugin";

    /**
     * Null until onCreate has run.
     */
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

    }

}
