// Stand-in for the Unity engine's UnityPlayer (the host engine cannot run here): logs each message
// sent to Unity under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
