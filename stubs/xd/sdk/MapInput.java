package xd.sdk;

import java.util.Map;

/**
 * Stand-in for the Unity bridge's request reader: the value under a key of the request map, or
 * null.
 */
public class MapInput {
    public static Object GetData(Map inputs, String key) {
        return inputs == null ? null : inputs.get(key);
    }
}
