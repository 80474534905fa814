/*
 * Turns the body of a LOGIN_RESP chunk into a LoginRespChunk, given an IPR positioned at the start
 * of that body. It is registered with ProtocolParser as a ChunkParser. It reads every field
 * strictly in wire order, because the format has no tags and each read depends on the one before
 * it.
 */
package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.utils.IPR;

/**
 * Reads a LOGIN_RESP body in the order BoltrendLoginUtils reads it: result and message, then,
 * when result is 0, the user. Fields no caller keeps (country, masked account, the three
 * agreement versions) are read past.
 */
public class LoginRespChunkParser implements ProtocolParser.ChunkParser {

    @Override
    public Object parse(IPR r) {
        LoginRespChunk chunk = new LoginRespChunk();
        // The parser does not catch a read past the chunk's end, so a short body throws
        // BufferUnderflowException instead of returning a half-filled chunk.
        chunk.result = r.readU16();
        chunk.msg = r.readUTF8AsStringWithULEB128Length();
        if (chunk.result == 0) {
            chunk.userName = r.readUTF8AsStringWithULEB128Length();
            chunk.userId = r.readU64();
            chunk.sessionId = r.readUTF8AsStringWithULEB128Length();
            chunk.expireAt = r.readU64();
            chunk.realAuth = r.readU16();
            chunk.ticket = r.readUTF8AsStringWithULEB128Length();
            chunk.account = r.readUTF8AsStringWithULEB128Length();
            chunk.avatar = r.readUTF8AsStringWithULEB128Length();
            chunk.adult = r.readU16();
            chunk.userTag = r.readUTF8AsStringWithULEB128Length();
            chunk.hasPswd = r.readU16();
            // These five values are read and dropped, and the reads must stay so that
            // realCheckStatus and isNewUser land on the right bytes.
            r.readUTF8AsStringWithULEB128Length();
            r.readUTF8AsStringWithULEB128Length();
            r.readU64();
            r.readU64();
            r.readU64();
            chunk.realCheckStatus = r.readU16();
            chunk.isNewUser = r.readU16();
        }
        return chunk;
    }
}
