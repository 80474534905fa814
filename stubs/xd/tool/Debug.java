package xd.tool;

import android.util.Log;

/**
 * Stand-in for the Unity bridge's logger: one log line.
 */
public class Debug {
    public static void Log(String msg) {
        Log.d("Unity", msg);
    }
}
