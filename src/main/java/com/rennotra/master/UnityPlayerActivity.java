/*
 * Creates a UnityPlayer in onCreate and shows it as the activity's whole content view.
 */
package com.rennotra.master;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player as the activity's content.
 */
public class UnityPlayerActivity extends Activity {

    /**
     * It is protected so that subclasses can reach the player after onCreate.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
