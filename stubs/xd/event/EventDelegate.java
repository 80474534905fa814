package xd.event;

/**
 * Stand-in for the Unity bridge's event callback: the host calls OnEvent with the event's
 * arguments.
 */
public interface EventDelegate {
    void OnEvent(Object[] args);
}
