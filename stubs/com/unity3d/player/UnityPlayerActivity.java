// Stand-in for the Unity engine's UnityPlayerActivity (the host engine cannot run here): the app's
// launcher activity, which a notification tap opens.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity
{
}
