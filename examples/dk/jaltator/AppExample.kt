/*
 * Runs the game's launch activity under Robolectric and prints the deep-link plugin's state after
 * each lifecycle step. It then calls the notification alarm receiver directly and prints every
 * active notification from the shadow notification manager. The deep link travels as an intent
 * extra, and the alarm fields as extras of a plain intent.
 */
package dk.jaltator

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import dk.jaltator.deeplinking.DeepLinkingPlugin
import dk.jaltator.notifications.NotificationAlarmReceiver
import dk.jaltator.player.TactileActivityProxy
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Starts the game with a launch intent (-DdeepLink=... adds a link), resumes and pauses it, then
 * fires a notification alarm (-DchannelId, -Dsubtitle, -Did) and prints what was posted.
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {

    @Test
    fun run() {
        ShadowLog.stream = System.out
        val context = RuntimeEnvironment.getApplication()
        // ACTION_MAIN with an explicit component makes this a launcher-style start of the proxy
        // activity.
        val launch = Intent(context, TactileActivityProxy::class.java).setAction(Intent.ACTION_MAIN)
        // The deep link is an extra, not intent data, and is added only when the property is set.
        System.getProperty("deepLink")?.let { launch.putExtra("deep_link_url", it) }

        // setup() runs create, start and resume, so the first print reflects the state after the
        // first resume.
        val controller = Robolectric.buildActivity(TactileActivityProxy::class.java, launch).setup()
        val deepLinking = controller.get().getPlugin(DeepLinkingPlugin::class.java)
        println("resumed: hasDeepLink=${deepLinking.hasDeepLink()} url=${deepLinking.getDeepLinkUrl()}")
        // The same plugin instance is read after pause and after a second resume, showing whether
        // the link is kept or cleared across the cycle.
        controller.pause()
        println("paused: hasDeepLink=${deepLinking.hasDeepLink()} url=${deepLinking.getDeepLinkUrl()}")
        controller.resume()
        println("resumed again: hasDeepLink=${deepLinking.hasDeepLink()} url=${deepLinking.getDeepLinkUrl()}")
        // The activity is paused and stopped before the alarm fires, as when the app is in the
        // background.
        controller.pause().stop()

        // The receiver gets channelId, subtitle and ID, the last as an Int; a non-numeric id
        // property throws here.
        val alarm = Intent()
            .putExtra("channelId", System.getProperty("channelId", "default"))
            .putExtra("subtitle", System.getProperty("subtitle", "Come back and play"))
            .putExtra("ID", System.getProperty("id", "1").toInt())
        // onReceive is called directly with the application context rather than through a
        // broadcast, so it runs at once on the test thread.
        NotificationAlarmReceiver().onReceive(context, alarm)

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // allNotifications is only checked for emptiness; the loop below prints the active ones.
        val posted = shadowOf(manager).allNotifications
        if (posted.isEmpty()) println("no notification was posted")
        shadowOf(manager).activeNotifications.forEach { status ->
            val notification = status.notification
            // The opens field is the class name of the activity the notification's content intent
            // targets, read from Robolectric's saved intent.
            println(
                "notification id=${status.id} title=${notification.extras.getString(NotificationCompat.EXTRA_TITLE)}" +
                    " text=${notification.extras.getString(NotificationCompat.EXTRA_TEXT)} channel=${notification.channelId}" +
                    " opens=${shadowOf(notification.contentIntent).savedIntent.component?.className}"
            )
        }
    }
}
