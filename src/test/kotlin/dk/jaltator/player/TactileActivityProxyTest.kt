/*
 * Starts TactileActivityProxy with Robolectric from a launcher intent and checks how it sets up
 * the game. The activity must become UnityPlayer's current activity, and its
 * FirebaseAnalyticsPlugin must hold an analytics instance. Its DeepLinkingPlugin must follow the
 * activity's life: it reads deep_link_url from the intent, drops the link on pause, and reads a
 * new intent's link on the next resume.
 */
package dk.jaltator.player

import android.content.Intent
import com.unity3d.player.UnityPlayer
import dk.jaltator.deeplinking.DeepLinkingPlugin
import dk.jaltator.firebaseanalytics.FirebaseAnalyticsPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TactileActivityProxyTest {

    private fun launchIntent() = Intent(RuntimeEnvironment.getApplication(), TactileActivityProxy::class.java)
        .setAction(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER)

    @Test
    fun `the game starts from a launch without extras and its plugins follow the activity`() {
        val controller = Robolectric.buildActivity(TactileActivityProxy::class.java, launchIntent()).setup()
        val activity = controller.get()

        assertSame(activity, UnityPlayer.currentActivity)
        val analyticsPlugin = activity.getPlugin(FirebaseAnalyticsPlugin::class.java)
        // firebaseAnalytics is private, so it is read by reflection; a non-null value shows that
        // the plugin was set up during launch.
        val analytics = FirebaseAnalyticsPlugin::class.java.getDeclaredField("firebaseAnalytics")
            .apply { isAccessible = true }.get(analyticsPlugin)
        assertNotNull(analytics)
        assertFalse(activity.getPlugin(DeepLinkingPlugin::class.java).hasDeepLink())
    }

    @Test
    fun `a deep link is reported on resume, cleared on pause, and read again from a later intent`() {
        val intent = launchIntent().putExtra("deep_link_url", "game://level/7")
        val controller = Robolectric.buildActivity(TactileActivityProxy::class.java, intent).setup()
        val plugin = controller.get().getPlugin(DeepLinkingPlugin::class.java)

        assertTrue(plugin.hasDeepLink())
        assertEquals("game://level/7", plugin.getDeepLinkUrl())

        // After a pause the link is gone, and resuming with the same intent does not bring it
        // back.
        controller.pause()
        assertFalse(plugin.hasDeepLink())
        controller.resume()
        assertFalse(plugin.hasDeepLink())

        // The new intent arrives while the activity is paused, and its link must be readable after
        // the resume.
        controller.pause().newIntent(launchIntent().putExtra("deep_link_url", "game://shop")).resume()
        assertEquals("game://shop", plugin.getDeepLinkUrl())
    }
}
