package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player: the current game activity, and the messages that
 * would reach the game, recorded in order and logged.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    /** Each message sent to the game: {game object, method, message}. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * Only recorded here; in Unity, the message calls the named method on the game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
