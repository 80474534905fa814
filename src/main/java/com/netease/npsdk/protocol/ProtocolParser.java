/*
 * Walks a reply byte array chunk by chunk. It reads each 6-byte header through IPR, checks the
 * announced length against the bytes left, and hands the body to the ChunkParser registered for
 * that type. The results collect in a ProtocolData keyed by type, and parsers must be added before
 * parse is called.
 */
package com.netease.npsdk.protocol;

import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.LogHelper;

import java.net.ProtocolException;
import java.nio.BufferUnderflowException;
import java.util.HashMap;
import java.util.Map;

/**
 * Splits a reply into its chunks (see NPSdkProtocol) and hands each body to the parser added for
 * its type; chunks of other types are skipped. A reply or a body cut short throws
 * ProtocolException.
 */
public class ProtocolParser {

    /**
     * Turns one chunk body into an object; any BufferUnderflowException it throws while reading
     * becomes a ProtocolException in parse.
     */
    public interface ChunkParser {
        Object parse(IPR body);
    }

    /**
     * u16 type plus u32 length: 2 + 4 = 6 bytes.
     */
    private static final int CHUNK_HEADER_SIZE = 6;
    private final Map<Integer, ChunkParser> parsers = new HashMap<Integer, ChunkParser>();

    /**
     * Adding a second parser for the same type replaces the first.
     */
    public void addChunkParser(int type, ChunkParser parser) {
        parsers.put(type, parser);
    }

    public ProtocolData parse(byte[] data) throws ProtocolException {
        ProtocolData result = new ProtocolData();
        int offset = 0;
        // Chunks lie back to back until the array ends; an empty array yields an empty
        // ProtocolData.
        while (offset < data.length) {
            if (data.length - offset < CHUNK_HEADER_SIZE) {
                throw new ProtocolException("chunk header cut short at " + offset);
            }
            IPR header = new IPR(data, offset, CHUNK_HEADER_SIZE);
            int type = header.readU16();
            long length = header.readU32();
            int bodyStart = offset + CHUNK_HEADER_SIZE;
            // The u32 length is held in a long and compared before any int cast, so a huge length
            // cannot wrap negative; once it passes, it fits in the bytes left and the casts are
            // exact. Example: 10 bytes with bodyStart 6 accept length 4 and reject length 5.
            if (length > data.length - bodyStart) {
                throw new ProtocolException("chunk " + type + " cut short: " + length + " bytes announced, "
                        + (data.length - bodyStart) + " left");
            }
            ChunkParser parser = parsers.get(type);
            if (parser != null) {
                try {
                    result.put(type, parser.parse(new IPR(data, bodyStart, (int) length)));
                } catch (BufferUnderflowException e) {
                    throw new ProtocolException("chunk " + type + " body cut short");
                }
            } else {
                LogHelper.log("ProtocolParser: skip chunk " + type);
            }
            // The next header starts right after this body, whether or not the body was parsed.
            offset = bodyStart + (int) length;
        }
        return result;
    }
}
