/*
 * Constants for the chunk type codes of the binary protocol, with a private constructor so the
 * class only holds them. A request type and its reply type sit next to each other, as LOGIN_REQ
 * 100 with LOGIN_RESP 101 and VERIFY_CODE_REQ 103 with VERIFY_CODE_RESP 104.
 */
package com.netease.npsdk.protocol;

/**
 * Chunk types of the binary service at NPConst.REQUEST_SERVER_URL, and its wire format, which
 * IPW, IPR, ComReq and ProtocolParser (and the server) all follow:
 * <ul>
 * <li>Every number is big-endian (network byte order): u8/i8 one byte, u16 two, i32/u32 four,
 * u64 eight.</li>
 * <li>A string is its UTF-8 bytes preceded by their count as ULEB128 (7 bits a byte, low group
 * first, high bit set on every byte but the last).</li>
 * <li>A chunk is u16 type, u32 body length, then the body.</li>
 * <li>A request is POSTed as u8 protocol version followed by one chunk. A reply is one or more
 * chunks and nothing else; a reader skips a chunk whose type it does not know.</li>
 * </ul>
 * The init config is request 130 with reply 131.
 */
public class NPSdkProtocol {
    public static final int LOGIN_REQ = 100;
    public static final int LOGIN_RESP = 101;
    public static final int AUTO_LOGIN_REQ = 102;
    /**
     * Asks the server to send a verification code: u8 code type (NPConst.GET_VERITY_CODE_BY_PHONE
     * or GET_VERITY_CODE_BY_EMAIL), area code, then the phone number or address. The reply is
     * VERIFY_CODE_RESP: u16 result (0 = sent), then a message.
     */
    public static final int VERIFY_CODE_REQ = 103;
    public static final int VERIFY_CODE_RESP = 104;

    /**
     * Private so the class is never instantiated; only its static constants are used.
     */
    private NPSdkProtocol() {
    }
}
