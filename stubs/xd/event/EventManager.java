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

    public synchronized void RegistEvent(T event, EventDelegate delegate) {
        List<EventDelegate> list = delegates.get(event);
        if (list == null) {
            list = new ArrayList<>();
            delegates.put(event, list);
        }
        list.add(delegate);
    }

    /**
     * Called by the host: runs every delegate registered for the event with these arguments.
     */
    public void Fire(T event, Object... args) {
        List<EventDelegate> list;
        synchronized (this) {
            list = delegates.containsKey(event) ? new ArrayList<>(delegates.get(event)) : new ArrayList<EventDelegate>();
        }
        for (EventDelegate delegate : list) {
            delegate.OnEvent(args);
        }
    }
}
