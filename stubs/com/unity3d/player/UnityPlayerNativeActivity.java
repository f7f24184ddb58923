// Stand-in for the Unity engine's activity, which is not rebuilt: a plain Activity.
package com.unity3d.player;

public class UnityPlayerNativeActivity extends android.app.Activity {
}
