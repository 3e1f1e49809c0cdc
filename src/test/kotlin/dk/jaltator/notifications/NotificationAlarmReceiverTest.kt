/*
 * Calls NotificationAlarmReceiver.onReceive directly and inspects Robolectric's shadow
 * notification manager. With no Unity activity, the alarm must post notification 42 titled
 * Jaltator, with the intent's subtitle as its text and the intent's channel, and its content
 * intent must open TactileActivityProxy. With a game activity set, the alarm is expected to be
 * dropped only while the top task belongs to this app.
 */
package dk.jaltator.notifications

import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.unity3d.player.UnityPlayer
import dk.jaltator.player.TactileActivityProxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationAlarmReceiverTest {

    private val context = RuntimeEnvironment.getApplication()
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun fireAlarm() = NotificationAlarmReceiver().onReceive(
        context,
        Intent().putExtra("channelId", "daily").putExtra("subtitle", "Your lives are full").putExtra("ID", 42)
    )

    /**
     * Sets a current UnityPlayer activity and a single running task whose top activity is in
     * topPackage.
     */
    private fun gameInFront(topPackage: String) {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).get()
        val task = ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(topPackage, "Top") }
        shadowOf(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setTasks(listOf(task))
    }

    @After
    fun tearDown() {
        UnityPlayer.currentActivity = null
    }

    @Test
    fun `an alarm while the game is not running posts a notification that opens the game`() {
        fireAlarm()

        val posted = shadowOf(notificationManager).getNotification(42)
        assertEquals("Jaltator", posted.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Your lives are full", posted.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals("daily", posted.channelId)

        // Sending the content intent makes Robolectric record the activity start, which is then
        // read back as the next started activity.
        posted.contentIntent.send()
        val opened = shadowOf(context).nextStartedActivity
        assertEquals(TactileActivityProxy::class.java.name, opened.component?.className)
    }

    @Test
    fun `an alarm is dropped while the game is in front and shown while another app is`() {
        gameInFront(context.packageName)
        fireAlarm()
        assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())

        // The current activity stays set and only the top package changes, so the package alone
        // decides that this alarm is shown.
        gameInFront("com.other.app")
        fireAlarm()
        assertEquals(1, shadowOf(notificationManager).allNotifications.size)
    }
}
