package com.AlneVik.Notification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseInstanceIdService extends com.google.firebase.iid.FirebaseInstanceIdService
{
    private static String TAG = FirebaseInstanceIdService.class.getSimpleName();

    /**
     * Called when FCM issues a new token; hands it to FirebaseManager, which saves it and sends it
     * to Unity if getToken is waiting for it.
     */
    @Override
    public void onTokenRefresh()
    {
        Log.d(TAG, "call onTokenRefresh");
        // setToken writes the preferences through appContext.
        FirebaseManager.getInstance().appContext = getApplicationContext();
        // onTokenRefresh is given no token, so it reads the one just issued from
        // FirebaseInstanceId.
        FirebaseManager.getInstance().refreshToken(FirebaseInstanceId.getInstance().getToken());
    }
}
