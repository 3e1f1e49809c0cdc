/*
 * Hosts the Unity player as the whole content view and fans its lifecycle out to a fixed set of
 * plugins. onCreate gives each plugin the activity before calling that plugin's onCreate. Resume
 * and pause follow the same list order, and getPlugin lets callers look a plugin up by type.
 */
package dk.jaltator.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import dk.jaltator.deeplinking.DeepLinkingPlugin;
import dk.jaltator.firebaseanalytics.FirebaseAnalyticsPlugin;

/**
 * The game's activity: it shows the Unity player and passes its lifecycle on to the plugins.
 */
public class TactileActivityProxy extends Activity {

    /**
     * Fixed at construction; list order is the order in which every lifecycle call reaches the
     * plugins.
     */
    private final List<Plugin> plugins = Arrays.asList(new DeepLinkingPlugin(), new FirebaseAnalyticsPlugin());

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate and then set as the whole content view.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        for (Plugin plugin : plugins) {
            // Set before onCreate, so the plugin's onCreate can already use getActivity.
            plugin.setActivity(this);
            plugin.onCreate(savedInstanceState);
        }
    }

    // The latest intent replaces the first one, so the plugins read what it carries on resume.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        // The activity's own resume runs before any plugin's.
        super.onResume();
        for (Plugin plugin : plugins) {
            plugin.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Likewise, super's pause runs first, then the plugins'.
        super.onPause();
        for (Plugin plugin : plugins) {
            plugin.onPause();
        }
    }

    /**
     * The game reaches a plugin through the activity.
     */
    public <T extends Plugin> T getPlugin(Class<T> type) {
        // The first match in list order wins; a subclass instance matches its parent type, and
        // null comes back when nothing matches.
        for (Plugin plugin : plugins) {
            if (type.isInstance(plugin)) {
                // The cast cannot fail after the isInstance check.
                return type.cast(plugin);
            }
        }
        return null;
    }
}
