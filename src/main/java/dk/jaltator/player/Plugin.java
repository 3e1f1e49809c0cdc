/*
 * Base for activity-bound plugins: the proxy sets the activity, then forwards lifecycle calls,
 * which subclasses override as they need.
 */
package dk.jaltator.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * A part of the game that follows the lifecycle of the activity it is handed.
 */
public class Plugin {

    private Activity activity;

    /**
     * Package-private, so only code in this package, such as the activity proxy, can set it.
     */
    void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null until setActivity has run.
     */
    public Activity getActivity() {
        return activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
