package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

import xd.app.GlobalManager;
import xd.app.XDEvent;

/**
 * Stand-in for the Unity engine's game activity (the app's launcher activity): it makes itself
 * the current activity and hands permission results to the bridge's event manager.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike Unity's activity, no UnityPlayer view is created or shown here.
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        GlobalManager.SetActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GlobalManager.GetEventManager().Fire(XDEvent.ActivityRequestPermissionsResult,
                this, requestCode, permissions, grantResults);
    }
}
