/*
 * Big-endian reader over one window of a byte array, whose ByteBuffer position advances with each
 * read.
 */
package com.netease.npsdk.utils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads a reply in the wire format of NPSdkProtocol, from a start offset up to an end offset
 * (one chunk's body). Reading past the end throws BufferUnderflowException. byteArray() gives
 * the whole reply, every chunk included.
 */
public class IPR {
    private final byte[] data;
    private final ByteBuffer buffer;

    public IPR(byte[] data, int offset, int length) {
        this.data = data;
        this.buffer = ByteBuffer.wrap(data, offset, length);
    }

    public int readU8() {
        return buffer.get() & 0xff;
    }

    public int readI8() {
        return buffer.get();
    }

    public int readU16() {
        return buffer.getShort() & 0xffff;
    }

    public int readI32() {
        return buffer.getInt();
    }

    public long readU32() {
        // The value is masked into a long so that values above 2^31-1 stay positive, e.g.
        // 0xFFFFFFFF reads as 4294967295.
        return buffer.getInt() & 0xffffffffL;
    }

    public long readU64() {
        return buffer.getLong();
    }

    public String readUTF8AsStringWithULEB128Length() {
        long length = 0;
        int shift = 0;
        int b;
        // Each byte supplies 7 bits, lowest group first, for as long as its high bit is set, and
        // at most five bytes are read; 0xAC 0x02 gives 0x2C + (2 << 7) = 300.
        do {
            b = readU8();
            length |= (long) (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0 && shift < 35);
        // The length is checked against the remaining bytes before allocating, so an oversized
        // length throws instead of creating a huge array.
        if (length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[(int) length];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public byte[] byteArray() {
        return data;
    }
}
