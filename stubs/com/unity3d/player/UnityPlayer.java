// Stand-in for the Unity engine's player, which is not rebuilt here: it only logs
// each message (tag "Unity") so that a run can see what the game was sent.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
