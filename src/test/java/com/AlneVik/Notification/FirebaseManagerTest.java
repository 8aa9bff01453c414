/*
 * Checks FirebaseManager under Robolectric with the Firebase and Unity stubs. Each test clears the
 * static singletons and starts a UnityPlayerActivity. It then drives init, getToken and the
 * token-refresh service, and reads the results from the "firebase" shared preferences and from the
 * log lines that the UnityPlayer stub writes under "Unity". The cases cover a token already issued
 * at getToken, a token saved earlier, a context whose package name differs, and a token that
 * arrives only through onTokenRefresh.
 */
package com.AlneVik.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.AlneVik.Miracle.CBT.resources.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FirebaseManagerTest
{
    private Activity activity;

    // Robolectric keeps static state between tests: start each with no manager and no Firebase app.
    static void resetStatics()
    {
        // Clearing instance makes getInstance build a fresh FirebaseManager. Clearing defaultApp
        // makes FirebaseApp.getInstance return null, and the FirebaseInstanceId stub then rebuilds
        // itself with no token, because it does so whenever the app differs.
        ReflectionHelpers.setStaticField(FirebaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseApp.class, "defaultApp", null);
    }

    /**
     * Returns the text of each "Unity" log line in order; the UnityPlayer stub logs every
     * UnitySendMessage call as object.method(message).
     */
    static List<String> sentToUnity()
    {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
        {
            sent.add(item.msg);
        }
        return sent;
    }

    /**
     * The preferences file the manager is expected to use; the tests read token, packageName,
     * smallIcon and largeIcon from it.
     */
    static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences("firebase", Context.MODE_PRIVATE);
    }

    @Before
    public void setUp()
    {
        resetStatics();
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    @Test
    public void initThenTokenFromInstanceIdIsSavedAndSent()
    {
        FirebaseManager manager = FirebaseManager.getInstance();
        manager.init(activity);
        // The stub's first getToken issues a token but returns null, so the manager's getToken
        // below can fetch the issued one.
        assertNull(FirebaseInstanceId.getInstance().getToken());   // issued now, answered later

        manager.getToken(activity);

        String token = prefs(activity).getString("token", null);
        // The stub token is the GCM sender id, a colon and a random UUID, so only the prefix is
        // fixed; token doubles as the failure message.
        assertTrue(token, token.startsWith("123456789012:"));
        assertEquals(List.of("FirebaseManager.CallbackTokenFromPlugin(" + token + ")"), sentToUnity());
        assertEquals("com.AlneVik.Miracle.CBT", manager.getPackageName());
        assertEquals(R.drawable.icon, manager.getSmallIconId());
        assertEquals(R.drawable.app_icon, manager.getLargeIconId());
    }

    @Test
    public void savedTokenGoesToUnityAsIs()
    {
        // commit writes synchronously, so the value is present before getToken reads it. No init
        // runs, so no Firebase app exists and the token can come only from the preferences.
        prefs(activity).edit().putString("token", "saved-token").commit();

        FirebaseManager.getInstance().getToken(activity);

        assertEquals(List.of("FirebaseManager.CallbackTokenFromPlugin(saved-token)"), sentToUnity());
    }

    @Test
    public void initWithoutClientForPackageLeavesFirebaseAlone()
    {
        // Only the package name differs; resources and preferences still come from the activity.
        Context otherApp = new ContextWrapper(activity)
        {
            @Override
            public String getPackageName()
            {
                return "com.example.other";
            }
        };

        FirebaseManager.getInstance().init(otherApp);

        // Null means init never reached initializeApp, since the stub sets the default app only
        // there.
        assertNull(FirebaseApp.getInstance());
    }

    @Test
    public void firstStartTokenReachesUnityOnRefresh()
    {
        FirebaseManager.getInstance().init(activity);
        FirebaseManager.getInstance().getToken(activity);
        // No token had been issued before this getToken, so nothing reaches Unity yet.
        assertTrue(sentToUnity().isEmpty());

        // Runs the service as FCM would: it passes the now-issued token to refreshToken, which is
        // expected to save it and, because getToken is waiting, send it to Unity.
        Robolectric.buildService(FirebaseInstanceIdService.class).create().get().onTokenRefresh();

        SharedPreferences saved = prefs(activity);
        String token = saved.getString("token", null);
        assertTrue(token, token.startsWith("123456789012:"));
        assertEquals(List.of("FirebaseManager.CallbackTokenFromPlugin(" + token + ")"), sentToUnity());
        assertEquals("com.AlneVik.Miracle.CBT", saved.getString("packageName", null));
        // The 0 default makes a missing icon id fail the comparison instead of throwing.
        assertEquals(R.drawable.icon, saved.getInt("smallIcon", 0));
        assertEquals(R.drawable.app_icon, saved.getInt("largeIcon", 0));
    }
}
