package xd.app;

import android.app.Activity;

import xd.event.EventManager;

/**
 * Stand-in for the Unity bridge's global state: the game activity and the host's event manager,
 * both set by the host.
 */
public class GlobalManager {

    private static Activity activity;
    private static final EventManager<XDEvent> eventManager = new EventManager<>();

    public static Activity GetActivity() {
        return activity;
    }

    public static void SetActivity(Activity value) {
        activity = value;
    }

    public static EventManager<XDEvent> GetEventManager() {
        return eventManager;
    }
}
