// Stand-in for Firebase's FirebaseApp (Firebase is served by no registry here): holds the default
// app that initializeApp makes from its options.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp
{
    private static FirebaseApp defaultApp;

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options)
    {
        this.options = options;
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options)
    {
        // A second call replaces the default app; Firebase throws instead.
        defaultApp = new FirebaseApp(options);
        return defaultApp;
    }

    // The default app, or null before initializeApp.
    public static FirebaseApp getInstance()
    {
        return defaultApp;
    }

    public FirebaseOptions getOptions()
    {
        return options;
    }
}
