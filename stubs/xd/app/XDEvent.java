package xd.app;

/**
 * Stand-in for the Unity bridge's host events.
 */
public enum XDEvent {
    /** args: activity, requestCode, permissions (String[]), grantResults (int[]) */
    ActivityRequestPermissionsResult
}
