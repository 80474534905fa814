package xd.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Unity bridge's event manager: keeps the delegates registered for each event,
 * and the host fires them.
 */
public class EventManager<T> {

    private final Map<T, List<EventDelegate>> delegates = new HashMap<>();

    public void RegistEvent(T event, EventDelegate delegate) {
        if (!delegates.containsKey(event)) {
            delegates.put(event, new ArrayList<EventDelegate>());
        }
        delegates.get(event).add(delegate);
    }

    /**
     * Called by the host: runs every delegate registered for the event with these arguments.
     */
    public void Fire(T event, Object... args) {
        if (delegates.containsKey(event)) {
            for (EventDelegate delegate : delegates.get(event)) {
                delegate.OnEvent(args);
            }
        }
    }
}
