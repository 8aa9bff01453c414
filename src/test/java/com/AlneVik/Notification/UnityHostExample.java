/*
 * Runs the plug-in end to end from a JSON file named by the messages system property. It starts
 * the activity, calls init and getToken as Unity would, delivers a token refresh as FCM would,
 * optionally switches notifications off, then passes each message through onMessageReceived. The
 * input is an object with an optional boolean notifications and an array messages; each message
 * has a from string and a data object. Each message prints one line naming its notification's
 * channel, title, message, time text and tapped activity, or saying that none was posted.
 */
package com.AlneVik.Notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayerActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the part of the hosts, Unity and FCM, that load and call the plug-in on a
 * device, with Robolectric as Android. Kept out of the test run; the README starts it with
 * mvn -q test -Dtest=UnityHostExample -Dmessages=example/messages.json
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void run() throws Exception
    {
        // Sending Robolectric's log to stdout shows what the UnityPlayer stub sends to Unity among
        // the per-message lines.
        ShadowLog.stream = System.out;
        // The file is read whole as UTF-8; without the messages property the path is null and
        // Paths.get throws.
        JSONObject input = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("messages"))), StandardCharsets.UTF_8));

        // Android starts the launcher activity; Unity inits Firebase and asks for the token.
        Activity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        FirebaseManager.getInstance().init(activity);
        // getToken comes before the refresh, so the token delivered next is sent on to Unity.
        FirebaseManager.getInstance().getToken(activity);

        // FCM issues the token.
        Robolectric.buildService(FirebaseInstanceIdService.class).create().get().onTokenRefresh();

        // optBoolean gives true when the key is absent, so notifications stay on by default.
        FirebaseManager.getInstance().setNotificationService(input.optBoolean("notifications", true));

        // FCM hands on each message.
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        JSONArray messages = input.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++)
        {
            JSONObject message = messages.getJSONObject(i);
            JSONObject json = message.getJSONObject("data");
            // The data object is copied key by key into the String map that RemoteMessage takes.
            Map<String, String> data = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                data.put(key, json.getString(key));
            }
            // Clearing first leaves at most this message's notification, so index 0 below belongs
            // to it.
            notificationManager.cancelAll();
            service.onMessageReceived(new RemoteMessage(message.getString("from"), data));

            // Empty when the service posted nothing, as with notifications off or no title and
            // message.
            if (shadowOf(notificationManager).getAllNotifications().isEmpty())
            {
                System.out.println("message " + (i + 1) + ": no notification");
                continue;
            }
            Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
            // Inflates the custom layout so the title, message and when views read as a user would
            // see them.
            View view = notification.contentView.apply(activity, new FrameLayout(activity));
            System.out.println("message " + (i + 1) + ": notification on channel " + notification.getChannelId()
                    + ", title \"" + text(view, R.id.title) + "\", message \"" + text(view, R.id.message)
                    + "\", when \"" + text(view, R.id.when) + "\", tap opens "
                    + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    /**
     * A view id missing from the layout makes findViewById return null, and this line then throws.
     */
    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
