/*
 * Bridges Firebase setup and the push token between Android and a Unity scene, and stores the
 * values that the messaging service reads later. init builds FirebaseOptions by hand from the
 * bundled google-services.json asset and looks up the notification icon ids. getToken fixes the
 * Context, loads or fetches the token and sends it to Unity, either at once or through a callback
 * that refreshToken fires later. setToken stores the token with the package name and both icon ids
 * in the private "firebase" preferences, and the getters read them back from there.
 */
package com.AlneVik.Notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseManager
{
    /**
     * Created lazily by getInstance, so every caller in the process, the messaging service
     * included, shares this one object and its fields.
     */
    private static FirebaseManager instance = null;

    private static String TAG = FirebaseManager.class.getName();

    public static FirebaseManager getInstance()
    {
        if(instance == null)
        {
            instance = new FirebaseManager();
        }
        return instance;
    }

    // firebase init google-services.json
    public void init(Context context)
    {
        Log.d(TAG, "call firebase init");
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream = null;
        try
        {
            // A missing asset, bad JSON or a missing key all land in the catch below, and init
            // then returns without initializing Firebase.
            inputStream = assetManager.open("google-services.json");
            if(inputStream != null)
            {
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                String json = new String(buffer, "UTF-8");

                JSONObject root = new JSONObject(json);
                JSONObject project_info = new JSONObject(root.getString("project_info"));

                String firebase_url     = project_info.getString("firebase_url");
                String sender_id        = project_info.getString("project_number");
                String storage_bucket   = project_info.getString("storage_bucket");

                JSONArray client = new JSONArray(root.getString("client"));
                JSONObject client_info = null;
                // Uses the first client entry whose android_client_info package_name equals this
                // app's package and ignores any later matches.
                for(int i = 0 ; i < client.length() ; i++)
                {
                    if(client.getJSONObject(i).getJSONObject("client_info")
                            .getJSONObject("android_client_info")
                            .getString("package_name")
                            .equals(context.getPackageName()))
                    {
                        client_info = client.getJSONObject(i);
                        break;
                    }
                }

                if(client_info == null)
                {
                    Log.e(TAG, "not found client infomation");
                    return;
                }
                Log.d(TAG, "client info : " + client_info.getJSONObject("client_info"));
                Log.d(TAG, "api_key : " + client_info.getJSONArray("api_key"));

                String application_id = client_info.getJSONObject("client_info").getString("mobilesdk_app_id");
                // Only the first api_key entry is read.
                String api_key        = client_info.getJSONArray("api_key").getJSONObject(0).getString("current_key");

                // getIdentifier returns 0 when the drawable is absent; these ids reach storage
                // only when setToken runs later.
                smallIconId = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
                largeIconId = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());

                FirebaseOptions.Builder builder = new FirebaseOptions.Builder()
                                                                        .setApplicationId(application_id)
                                                                        .setApiKey(api_key)
                                                                        .setDatabaseUrl(firebase_url)
                                                                        .setGcmSenderId(sender_id)
                                                                        .setStorageBucket(storage_bucket);

                // Registers the default FirebaseApp from the options parsed above.
                FirebaseApp.initializeApp(context, builder.build());
            }
            else
            {
                Log.e(TAG, "not found google-sercices.json");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // refresh firebase token
    public void refreshToken(String refreshToken)
    {
        // A null token is ignored, so a pending callback stays set until a non-null token arrives.
        if(refreshToken == null)
        {
            Log.d(TAG, "token is null");
        }
        else
        {
            setToken(refreshToken);

            // Only getToken sets callback, and only when it had no token, so this delivers the
            // first token to Unity.
            if (callback != null)
            {
                callback.call();
            }
        }
    }

    public void getToken(Context context)
    {
        Log.d(TAG, "call getToken");
        // Every later preferences access goes through this context, so getToken must run before
        // refreshToken, setToken or the getters.
        appContext = context;

        SharedPreferences prefs = appContext.getSharedPreferences("firebase", Context.MODE_PRIVATE);
        String savedToken = prefs.getString("token", null);
        // A stored non-empty token is used and not written again; otherwise a token is fetched,
        // and setToken persists it only when it is non-null.
        if (savedToken != null && !savedToken.isEmpty())
        {
            token = savedToken;
        }
        else
        {
            setToken(FirebaseInstanceId.getInstance().getToken());
        }

        // With no token yet, Unity is told nothing now; the callback reads the token field when it
        // is invoked, so it sends whatever refreshToken stored.
        if (token == null)
        {
            // 토큰이 없으면, onTokenRefresh 콜을 받은 후 토큰값이 재발급될 때 토큰값을 전달함
            callback = new Callback()
            {
                @Override
                public void call()
                {
                    Log.d(TAG, "send CallbackTokenFromPlugin");
                    UnityPlayer.UnitySendMessage("FirebaseManager", "CallbackTokenFromPlugin", token);
                }
            };
        }
        else
        {
            Log.d(TAG, "send CallbackTokenFromPlugin");
            UnityPlayer.UnitySendMessage("FirebaseManager", "CallbackTokenFromPlugin", token);
        }
    }

    /**
     * Held only in memory and initialized to true, so a new process starts with it true;
     * onMessageReceived checks it before showing anything.
     */
    public void setNotificationService(boolean set)
    {
        useService = set;
    }
    public boolean getUseService()
    {
        return useService;
    }

    public String getPackageName()
    {
        // Null until setToken has stored a token at least once.
        SharedPreferences prefs = appContext.getSharedPreferences("firebase", Context.MODE_PRIVATE);
        return prefs.getString("packageName", null);
    }

    public int getSmallIconId()
    {
        SharedPreferences prefs = appContext.getSharedPreferences("firebase", Context.MODE_PRIVATE);
        // Overwrites the field with the stored value, 0 when nothing is stored, so a later
        // setToken persists this value and not the one init found.
        smallIconId = prefs.getInt("smallIcon", 0);
        return smallIconId;
    }

    public int getLargeIconId()
    {
        SharedPreferences prefs = appContext.getSharedPreferences("firebase", Context.MODE_PRIVATE);
        // Same as getSmallIconId, for the large icon.
        largeIconId = prefs.getInt("largeIcon", 0);
        return largeIconId;
    }

    /**
     * Fetches the image synchronously on the calling thread and decodes it; returns null when the
     * URL is malformed, the request fails or the data is not a decodable image.
     */
    public Bitmap getBitmapFormUri(String imgUri)
    {
        Log.d(TAG, "getBitmapFormUri uri : " + imgUri);
        Bitmap bm = null;

        try
        {
            URL url = new URL(imgUri);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();

            Log.d(TAG, "getBitmapFormUri success");

            bm = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return bm;
    }

    /**
     * Only a non-null token is stored, and appContext must already be set.
     */
    private void setToken(String refreshToken)
    {
        if(refreshToken == null)
        {
            Log.d(TAG, "token is null");
        }
        else
        {
            token = refreshToken;

            SharedPreferences.Editor editor = appContext.getSharedPreferences("firebase", Context.MODE_PRIVATE).edit();
            editor.putString("token", token);
            // The package name and icon ids are saved with the token so the messaging service can
            // build notifications from preferences alone.
            editor.putString("packageName", appContext.getPackageName());
            editor.putInt("smallIcon", smallIconId);
            editor.putInt("largeIcon", largeIconId);

            // commit writes synchronously, so the values are saved before this method returns.
            editor.commit();

            Log.d(TAG, "token : " + token);
        }
    }

    /**
     * Lets getToken defer the Unity call until refreshToken supplies a token.
     */
    interface Callback
    {
        void call();
    }

    private boolean useService = true;              // 설정값
    private String token;                           // firebase token
    public Context appContext;                      // context used for preferences
    private Callback callback;                      // token을 가져오기 위한 callback
    private int smallIconId;                        // 노티에 들어가는 작은 아이콘 id
    private int largeIconId;                        // 노티에 들어가는 큰 아이콘 id
}
