/*
 * A holder for one public constant, with no behaviour of its own.
 */
package dk.jaltator.notifications;

/**
 * The game's notifications; its tag marks their log lines.
 */
public class AndroidNotificationsPlugin {

    public static final String TAG = "dk.jaltator.notifications.AndroidNotificationsPlugin";
}
