/*
 * Handles an alarm broadcast whose extras carry "channelId", "subtitle" and "ID", and builds a
 * notification from them. The notification is titled with the app_name string and opens the
 * TactileActivityProxy activity when tapped. onReceive posts it only when isForeground reports
 * that the app is not the top task. isForeground checks UnityPlayer.currentActivity first, then
 * compares the top running task's package with this app's package. getIdentifier looks up the
 * title, icon and other resources by name at runtime.
 */
package dk.jaltator.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class NotificationAlarmReceiver  extends BroadcastReceiver {

    protected static final String TAG = "dk.jaltator.notifications.NotificationAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        Log.d(AndroidNotificationsPlugin.TAG, "Received alarm");

        // The target activity is named by a string in this app's package, and setPackage limits
        // resolution to this app.
        ComponentName cn = new ComponentName(context.getPackageName(), "dk.jaltator.player.TactileActivityProxy");
        Intent notificationIntent = new Intent();
        notificationIntent.setComponent(cn);
        notificationIntent.setPackage(context.getPackageName());

        // Together these flags reuse an instance of the activity that is already in the task. Any
        // activities above it are cleared, and the intent is delivered to that instance instead of
        // creating a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated to the latest intent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE is available from API 23
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // Extras must be non-null here. From API 26 the notification appears only if a channel
        // with this id exists.
        String channelId = extras.getString("channelId");

        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(context.getResources().getString(NotificationAlarmReceiver.getIdentifier(context,  "string",  "app_name")))
                .setContentText(extras.getString("subtitle"))
                .setSmallIcon(NotificationAlarmReceiver.getIdentifier(context,  "drawable",  "notification_icon_small"))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // getInt gives 0 when "ID" is missing. Reusing an id replaces the notification already
        // shown under it.
        int notificationId = extras.getInt("ID");

        // No notification is posted while the app is in front.
        if(!isForeground(context))
            notificationManager.notify(notificationId, notification);
    }

    public boolean isForeground(Context context) {
        try
        {
            // A null current activity counts as not running, so the notification is posted.
            if (UnityPlayer.currentActivity == null) {

                Log.d(AndroidNotificationsPlugin.TAG, "Application NOT is alive");
                return false;
            }

            Log.d(AndroidNotificationsPlugin.TAG, "Application is alive");

            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningTasks(1) returns at most the most recent task. An empty list makes get(0)
            // throw, which the catch turns into false.
            List< ActivityManager.RunningTaskInfo > taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;

            String topPackage = componentInfo.getPackageName();

            if (context.getPackageName().equals(topPackage))
            {
                Log.d(AndroidNotificationsPlugin.TAG, "Application is in foreground");

                return true;
            }
            else
            {
                Log.d(AndroidNotificationsPlugin.TAG, "Application is in background");
            }
        }
        catch (Exception e) {
            // Any failure is treated as background, so the notification is still posted.
            Log.d(AndroidNotificationsPlugin.TAG, "got an exception: " + e.getMessage());
            Log.d(AndroidNotificationsPlugin.TAG, "Application not active");
        }

        return false;
    }

    private static int getIdentifier(Context context, String resourceType, String resourceNameString) {
        String packageName = context.getPackageName();
        // The fully qualified "package:type/name" form lets the type and package arguments be
        // null. A lookup that finds nothing returns 0.
        return context.getResources().getIdentifier(packageName + ":" + resourceType + "/" + resourceNameString, null, null);
    }
}
