/*
 * Builds and posts a system notification that opens a given activity intent when tapped, and can
 * separately play the default notification sound. showNotification wraps the intent in a
 * PendingIntent with a fresh request code and passes a new builder to postNotification.
 * postNotification fills in title, text, icons and style, picks priority constants by API level,
 * registers the channel on Android 8 and later, hides the platform right icon and posts under a
 * fresh id. The helper keeps the context, the request-code counter and the last fetched
 * NotificationManager between calls.
 */
package app.settings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.cyleto.prilafen.R;

public class NotificationHelper {

    /**
     * Incremented on each posted notification so that every PendingIntent gets its own request
     * code.
     */
    public int requestCode = 0;
    public Context context;
    public NotificationManager notificationManager;
    /**
     * Must match the id given to the NotificationChannel created in postNotification, so that on
     * Android 8 and later the builder and the channel agree.
     */
    public String channelId = "channel_id";

    public NotificationHelper(Context context) {
        this.context = context;
    }


    //Pass the title and message to put them in the notification
    public void showNotification(String title, String message, String ringtoneName, Intent intent) {

        // A null or empty message posts nothing and leaves requestCode unchanged.
        if (TextUtils.isEmpty(message)) return;

        // Tapping brings an existing instance of the target activity to the top and clears the
        // activities above it instead of stacking a new copy. This changes the caller's own intent
        // object.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Distinct request codes keep earlier notifications' PendingIntents from being matched, so
        // FLAG_UPDATE_CURRENT cannot overwrite their extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null);

        // The sound URI is built but not applied to the notification
        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName()
                + "/raw/" + "notification");
        int defaultIcon = R.drawable.ic_launcher;

        if (TextUtils.isEmpty(null)) {
            postNotification(builder, defaultIcon, title, message, contentIntent);
        }
    }

    public final void postNotification(NotificationCompat.Builder builder, int smallIcon, String title, String message, PendingIntent pendingIntent) {

        // An inbox style with a single line, so the expanded view shows the message as its only
        // line.
        NotificationCompat.InboxStyle bigTextStyle = new NotificationCompat.InboxStyle();
        bigTextStyle.addLine(message);

        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        Notification notification;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            builder.setTicker(title);
            builder.setWhen(0);
            builder.setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setSmallIcon(smallIcon);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    smallIcon));
            builder.setContentIntent(pendingIntent);
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            builder.setPriority(NotificationManager.IMPORTANCE_MAX);
            builder.setStyle(bigTextStyle);
            builder.setContentText(message);
            builder.setChannelId(channelId);

            notification = builder.build();

            //since API 26/android 8 we need to set the notification channel
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // The user-visible description of the label.
                CharSequence name = context.getString(R.string.sam_notification_channel_name);

                // Create the channel for the notification
                NotificationChannel mChannel =
                        new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);

                notificationManager.createNotificationChannel(mChannel); //this will not create the channel again
            }

        } else {
            builder.setTicker(title);
            builder.setWhen(0);
            builder.setAutoCancel(true);
            builder.setSmallIcon(smallIcon);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    smallIcon));
            builder.setContentTitle(title);//title of notification
            builder.setContentIntent(pendingIntent);
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setContentText(message);
            builder.setStyle(bigTextStyle);

            notification = builder.build();
        }

        // Hides right_icon in the notification views
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Looks up the platform's right_icon view id by name. getIdentifier returns 0 when no
            // such id exists, which the next check guards against.
            final int right_icon_id = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (right_icon_id != 0) {
                // Each of the three RemoteViews may be null, so each is checked on its own.
                if (notification.contentView != null)
                    notification.contentView.setViewVisibility(right_icon_id, View.INVISIBLE);
                if (notification.headsUpContentView != null)
                    notification.headsUpContentView.setViewVisibility(right_icon_id, View.INVISIBLE);
                if (notification.bigContentView != null)
                    notification.bigContentView.setViewVisibility(right_icon_id, View.INVISIBLE);
            }
        }

        // Post-incrementing the shared id gives every notification a new id, so a new one does not
        // replace an earlier one that is still shown.
        notificationManager.notify(Constants.notificationId++, notification);
    }

    /**
     * Plays the user's default notification sound once, apart from the posting path. Any exception
     * from lookup or playback is printed and swallowed.
     */
    public void playDefaultRingtone() {
        try {
            Uri notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
