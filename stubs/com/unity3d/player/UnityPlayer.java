// Stand-in for the Unity engine's player (the game engine is not part of this project): the game's
// view, which makes the activity that creates it the current activity.
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Only an empty view here, while the real player runs the engine.
 */
public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }
}
