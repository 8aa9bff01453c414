/*
 * Turns each incoming FCM data message into a custom-layout notification that reopens the app.
 * onMessageReceived drops the message when the shared FirebaseManager flag is off or the data map
 * is empty; otherwise it gives the manager the application context and passes the data map on.
 * sendNotification takes the package name and icon ids that the manager stored, fills the title,
 * message and a time stamp into the layout, and posts the notification through a channel on
 * Android O and later or through NotificationCompat before that.
 */
package com.AlneVik.Notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService
{
    private static String TAG = FirebaseMessagingService.class.getSimpleName();

    private int numMessage = 0;

    /**
     * Called when message is received.
     * api에서 메시지를 전달해키는 메소드
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Skip when notifications are disabled.
        if(!FirebaseManager.getInstance().getUseService())
        {
            Log.d(TAG, "useService flag is false.");
        }
        else
        {
            Log.d(TAG, "From: " + remoteMessage.getFrom());
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0)
            {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());

                // The manager's preference getters read through appContext, which is unset when
                // getToken has not run in this process, so it is set before the notification is
                // built.
                FirebaseManager.getInstance().appContext = getApplicationContext();
                sendNotification(remoteMessage.getData());

                Log.d(TAG, "Complete call sendNotificfation");
            }
        }
    }

    /**
     * Create and show a custom notification containing the received FCM message.
     *
     * @param data Map containing customs message data.
     */
    @SuppressLint("SimpleDateFormat")
    private void sendNotification(Map<String, String> data)
    {
        // The package name comes from preferences written by setToken; CLEAR_TOP with SINGLE_TOP
        // brings an existing activity forward instead of stacking a new copy.
        Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(FirebaseManager.getInstance().getPackageName());
        // Add flags to start new Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it with the
        // newest intent on each message.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //--------------------------- custom layout  -----------------------------------//
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Inflate the notification layout as RemoteViews
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        // Both icon ids come from preferences and are 0 when no token has been stored yet.
        contentView.setImageViewResource(R.id.icon, FirebaseManager.getInstance().getLargeIconId());
        contentView.setTextViewText(R.id.title, data.get("title"));
        contentView.setTextViewText(R.id.message, data.get("message"));

        // The pattern gives the AM/PM marker and then 12-hour time, so 14:05 shows the Korean
        // afternoon marker followed by 02:05.
        SimpleDateFormat sdfNow = new SimpleDateFormat("a hh:mm", Locale.KOREA);
        contentView.setTextViewText(R.id.when, sdfNow.format(new Date(System.currentTimeMillis())));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            String id = "AlneVik.Miracle";                                 // The id of the channel.
            CharSequence name = "miracle";                                     // The user-visible name of the channel.
            String description = "rpg";                                        // The user-visible description of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Creating a channel whose id already exists does not add another one, so running this
            // on every message keeps a single channel.
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.setShowBadge(true);
            mChannel.canShowBadge();
            mChannel.enableLights(true);
            mChannel.enableVibration(false);            //진동 기능 취소
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            if (notificationManager != null)
            {
                notificationManager.createNotificationChannel(mChannel);
            }

            Notification.Builder notificationBuilder = new Notification.Builder(this, mChannel.getId())
                    .setSmallIcon(FirebaseManager.getInstance().getSmallIconId())
                    .setAutoCancel(true)
                    .setCustomContentView(contentView)
                    .setContentIntent(pendingIntent);

            // Build the notification.
            Notification notification = notificationBuilder.build();

            // Display the notification.
            if (notificationManager != null)
            {
                // The fixed id 0 makes each new message replace the previous notification instead
                // of adding another.
                notificationManager.notify(0, notification);
            }
        }
        else
        {
            //------------------------ NotificationCompat.Builder ---------------------------------//
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(FirebaseManager.getInstance().getSmallIconId())
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContent(contentView)
                    .setContentIntent(pendingIntent);

            // Priority, visibility and the big-picture style are set only from Lollipop on this
            // branch; the channel branch never reads the picture key.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                notificationBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);

                String imgUri = data.get("picture");
                if(imgUri != null)
                {
                    // The image is downloaded synchronously before the notification is built, and
                    // a failed fetch yields a null bitmap.
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture( FirebaseManager.getInstance().getBitmapFormUri(imgUri) ) );
                }
            }

            // Build the notification.
            Notification notification = notificationBuilder.build();

            // Display the notification.
            if (notificationManager != null)
            {
                notificationManager.notify(0, notification);
            }
        }
        //------------------------------------- end -------------------------------------------//
    }
}
