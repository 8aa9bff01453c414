/*
 * Checks how FirebaseMessagingService turns an FCM data message into a posted notification, read
 * back through Robolectric's shadow NotificationManager. setUp repeats a first app start, so
 * Firebase is initialized and a token is saved with the package name and icon ids before the
 * service is created. Each test then hands one RemoteMessage to onMessageReceived. The cases cover
 * a title-and-message payload, an empty payload, notifications switched off through
 * setNotificationService, and a picture URL served by a local HTTP server while SDK_INT is set to
 * 25.
 */
package com.AlneVik.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest
{
    private Activity activity;
    private FirebaseMessagingService service;
    private NotificationManager notificationManager;

    @Before
    public void setUp()
    {
        FirebaseManagerTest.resetStatics();
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        // The app has started once: Firebase is initialized and the token saved with the icon ids.
        FirebaseManager.getInstance().init(activity);
        // This first call only issues the stub token and returns null; the manager's getToken on
        // the next line then finds it and saves it.
        FirebaseInstanceId.getInstance().getToken();
        FirebaseManager.getInstance().getToken(activity);
        // create() runs the service's onCreate, as Android does before it delivers any message.
        service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> posted()
    {
        return shadowOf(notificationManager).getAllNotifications();
    }

    private String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void dataMessageShowsCustomNotification()
    {
        // The stub has no notification payload, so title and message travel as data keys.
        service.onMessageReceived(new RemoteMessage("1234", Map.of("title", "Quest", "message", "Stamina is full")));

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("AlneVik.Miracle", notification.getChannelId());
        // contentView is the custom RemoteViews layout; apply inflates it against a fresh parent
        // so that its TextViews can be read.
        View view = notification.contentView.apply(activity, new FrameLayout(activity));
        assertEquals("Quest", text(view, R.id.title));
        assertEquals("Stamina is full", text(view, R.id.message));
        // The small icon comes from the game's resource package, not from this package's R used
        // for the view ids.
        assertEquals(com.AlneVik.Miracle.CBT.resources.R.drawable.icon, notification.getSmallIcon().getResId());
        // The shadow exposes the Intent wrapped in the PendingIntent, so the test can check that a
        // tap opens the Unity launcher activity.
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithoutDataShowsNothing()
    {
        // An empty data map has no title or message, so nothing may be posted.
        service.onMessageReceived(new RemoteMessage("1234", Map.of()));

        assertTrue(posted().isEmpty());
    }

    @Test
    public void notificationsOffShowNothing()
    {
        // Switched off after setUp, so only this setting separates this case from the first test.
        FirebaseManager.getInstance().setNotificationService(false);

        service.onMessageReceived(new RemoteMessage("1234", Map.of("title", "Quest", "message", "Stamina is full")));

        assertTrue(posted().isEmpty());
    }

    @Test
    public void beforeOreoPictureIsDownloadedIntoBigPicture() throws Exception
    {
        // The app icon is served as the picture, so the decoded Bitmap's width can be checked at
        // the end.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png"));
        // Port 0 lets the system pick a free port, which is read back when the URL is built;
        // backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody())
            {
                body.write(png);
            }
        });
        server.start();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT 25 is below Oreo (26), so the service takes its older path. The finally block
        // restores the level and stops the server even if delivery throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try
        {
            String picture = "http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png";
            service.onMessageReceived(new RemoteMessage("1234", Map.of("title", "Event", "message", "Open now", "picture", picture)));
        }
        finally
        {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            server.stop(0);
        }

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals(Notification.PRIORITY_HIGH, notification.priority);
        assertEquals(Notification.VISIBILITY_PRIVATE, notification.visibility);
        Bitmap bigPicture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        // A width of 48 shows that the PNG was downloaded and decoded, not just that its URL was
        // stored.
        assertEquals(48, bigPicture.getWidth());
    }
}
