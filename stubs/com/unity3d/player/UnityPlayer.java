// Stand-in for the Unity engine's player, which is neither served nor rebuilt here:
// messages for the game are written to the Android log instead of reaching a script.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnitySendMessage", gameObject + "|" + methodName + "|" + message);
    }
}
