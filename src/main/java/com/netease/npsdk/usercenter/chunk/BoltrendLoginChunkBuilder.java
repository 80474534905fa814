/*
 * Writes a login request body into its own IPW stream during construction, so the finished object
 * can serve directly as the body of ComReq.request.
 */
package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.utils.IPW;

/**
 * The LOGIN_REQ body: account, credential (password, SMS code or token), login type as u16, and
 * the protect JSON (a captcha result, or empty).
 */
public class BoltrendLoginChunkBuilder extends IPW {

    public BoltrendLoginChunkBuilder(String account, String credential, int loginType, String protect) {
        // The bytes carry no field tags, so this call order is itself the layout a reader depends
        // on.
        writeUTF8WithULEB128Length(account);
        writeUTF8WithULEB128Length(credential);
        // Only the low 16 bits of loginType reach the wire.
        writeU16(loginType);
        writeUTF8WithULEB128Length(protect);
    }
}
