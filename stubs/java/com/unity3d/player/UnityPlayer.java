/*
 * Stand-in for the Unity engine's player view (Unity is not rebuilt here): a plain view group that
 * the activity shows and adds views to. UnitySendMessage logs each message to the game under the
 * tag "Unity", so what the game would receive can be followed in the log.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(34, 48, 74));
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
