// Stand-in for Firebase's FirebaseInstanceId (FCM registration cannot be reached here): the first
// call for an initialized app issues a token from its GCM sender id and a random UUID, which later
// calls return, as the real service answers later through onTokenRefresh.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static FirebaseInstanceId instance;

    private final FirebaseApp app;
    private String token;

    private FirebaseInstanceId(FirebaseApp app)
    {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance()
    {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app)
        {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    // The token issued to the default app, else null.
    public String getToken()
    {
        // Without an app this returns null; in Firebase, getInstance already throws.
        if (app == null)
        {
            return null;
        }
        String issued = token;
        if (issued == null)
        {
            token = app.getOptions().getGcmSenderId() + ":" + UUID.randomUUID();
        }
        return issued;
    }
}
