/*
 * Growable big-endian writer, extended by chunk builders such as BoltrendLoginChunkBuilder, that
 * yields its bytes through toByteArray.
 */
package com.netease.npsdk.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a request body in the wire format of NPSdkProtocol.
 */
public class IPW {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeU8(int value) {
        out.write(value & 0xff);
    }

    public void writeU16(int value) {
        // High byte first, which matches IPR's big-endian ByteBuffer reads.
        writeU8(value >>> 8);
        writeU8(value);
    }

    public void writeU32(long value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeU8((int) (value >>> shift));
        }
    }

    public void writeU64(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            writeU8((int) (value >>> shift));
        }
    }

    public void writeUTF8WithULEB128Length(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        // Writes the UTF-8 byte count, not the char count, 7 bits per byte with the high bit
        // marking that more follow; 300 becomes 0xAC 0x02.
        while (length >= 0x80) {
            writeU8((length & 0x7f) | 0x80);
            length >>>= 7;
        }
        writeU8(length);
        out.write(bytes, 0, bytes.length);
    }

    public void writeBytes(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Returns a copy, so later writes do not change arrays already handed out.
     */
    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
