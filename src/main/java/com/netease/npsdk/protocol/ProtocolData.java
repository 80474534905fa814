/*
 * A map from chunk type to whatever object that type's ChunkParser returned. ProtocolParser fills
 * it through the package-private put, and callers only read it.
 */
package com.netease.npsdk.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * The chunks of one reply that ProtocolParser parsed, by chunk type.
 */
public class ProtocolData {
    private final Map<Integer, Object> chunks = new HashMap<Integer, Object>();

    /**
     * A later chunk of the same type replaces the earlier one in the map.
     */
    void put(int type, Object chunk) {
        chunks.put(type, chunk);
    }

    /**
     * Null when the reply held no chunk of that type.
     */
    public Object get(int type) {
        return chunks.get(type);
    }
}
