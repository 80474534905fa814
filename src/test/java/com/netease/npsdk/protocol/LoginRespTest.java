/*
 * Tests the login response at the byte level. ComReq posts a request to SdkServer and calls back
 * with ok, the reply reader and a note. ProtocolParser, given a LoginRespChunkParser, turns the
 * reply bytes into a LoginRespChunk. One test reads the raw fields in order and compares each with
 * the parsed chunk. Another builds framed replies by hand to check that unknown chunks are skipped
 * and that short bodies are refused. The last checks the notes for a refused request and for a
 * network failure.
 */
package com.netease.npsdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPEnvironment;
import com.netease.npsdk.usercenter.chunk.BoltrendLoginChunkBuilder;
import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Arrays;

import standin.Replies;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginRespTest {
    private SdkServer server;
    private Application app;
    private Object[] answer;

    @Before
    public void setUp() throws IOException {
        server = SdkServer.start();
        NPEnvironment.getInstance().setServerEnv(NPEnvironment.ServerEnv.QA);
        // NPConst.init runs after the QA environment is chosen, so its values are set up for that
        // environment.
        NPConst.init();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends a request as the SDK does and gives {ok, reply, notes}. */
    private Object[] send(int type, IPW body) {
        // Reset first so the wait below ends only on this request's own answer.
        answer = null;
        new ComReq().request(app, 1, false, body, type, NPSdkProtocol.LOGIN_RESP,
                (ok, reply, notes) -> answer = new Object[]{ok, reply, notes});
        Replies.await(() -> answer != null);
        return answer;
    }

    private static LoginRespChunk parse(byte[] reply) throws ProtocolException {
        ProtocolParser parser = new ProtocolParser();
        parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, new LoginRespChunkParser());
        // get returns null when no parser was registered for that type, as the last check of the
        // second test shows.
        return (LoginRespChunk) parser.parse(reply).get(NPSdkProtocol.LOGIN_RESP);
    }

    @Test
    public void theFieldsReadInOrderAndTheParsedChunkAreTheSameLogin() throws ProtocolException {
        Object[] reply = send(NPSdkProtocol.LOGIN_REQ, new BoltrendLoginChunkBuilder("", "", 5, ""));
        IPR r = (IPR) reply[1];
        LoginRespChunk chunk = parse(r.byteArray());

        // BoltrendLoginUtils' order
        assertEquals(0, r.readU16());
        assertEquals(chunk.msg, r.readUTF8AsStringWithULEB128Length());
        assertEquals(chunk.userName, r.readUTF8AsStringWithULEB128Length());
        assertEquals(chunk.userId, r.readU64());
        assertEquals(chunk.sessionId, r.readUTF8AsStringWithULEB128Length());
        assertEquals(chunk.expireAt, r.readU64());
        assertEquals(chunk.realAuth, r.readU16());
        assertEquals(chunk.ticket, r.readUTF8AsStringWithULEB128Length());
        assertEquals(chunk.account, r.readUTF8AsStringWithULEB128Length());
        assertEquals(chunk.avatar, r.readUTF8AsStringWithULEB128Length());
        assertEquals(chunk.adult, r.readU16());
        assertEquals(chunk.userTag, r.readUTF8AsStringWithULEB128Length());
        assertEquals(chunk.hasPswd, r.readU16());
        assertEquals("CN", r.readUTF8AsStringWithULEB128Length());
        // This string field is read only to move past it and is not compared.
        r.readUTF8AsStringWithULEB128Length();
        assertEquals(3, r.readU64());
        assertEquals(2, r.readU64());
        assertEquals(1, r.readU64());
        assertEquals(chunk.realCheckStatus, r.readU16());
        assertEquals(chunk.isNewUser, r.readU16());
        // A login request built with these empty arguments creates a fresh guest, whose name is
        // "Guest" followed by its id.
        assertEquals(1, chunk.isNewUser);
        assertEquals("Guest" + chunk.userId, chunk.userName);
    }

    @Test
    public void unknownChunksAreSkippedAndAReplyCutShortIsRefused() throws ProtocolException {
        byte[] login = ((IPR) send(NPSdkProtocol.LOGIN_REQ, new BoltrendLoginChunkBuilder("", "", 5, ""))[1]).byteArray();
        IPW reply = new IPW();
        // A frame is a U16 type, a U32 body length and the body. The unknown type 999 with a
        // 2-byte body is skipped by its length, and the login frame that follows still parses to
        // the same user.
        reply.writeU16(999);
        reply.writeU32(2);
        reply.writeU16(7);
        reply.writeBytes(login);
        assertEquals(parse(login).userId, parse(reply.toByteArray()).userId);

        // A cut at 3 bytes ends inside the frame header, and a cut at length - 1 drops the body's
        // last byte. Both must throw ProtocolException.
        for (int cut : new int[]{3, login.length - 1}) {
            try {
                parse(Arrays.copyOf(login, cut));
                fail("cut at " + cut);
            } catch (ProtocolException expected) {
            }
        }
        // The header announces a 3-byte body and provides 3 bytes (a U16 and a U8), but the login
        // fields need more. Reading past the frame must be refused.
        IPW tooShort = new IPW();
        tooShort.writeU16(NPSdkProtocol.LOGIN_RESP);
        tooShort.writeU32(3);
        tooShort.writeU16(0);
        tooShort.writeU8(0);
        try {
            parse(tooShort.toByteArray());
            fail("a body cut short");
        } catch (ProtocolException expected) {
        }
        // A parser with no chunk parser registered returns null for that type rather than
        // throwing.
        assertNull(new ProtocolParser().parse(login).get(NPSdkProtocol.LOGIN_RESP));
    }

    @Test
    public void aRequestTheServerRefusesOrCannotGetFails() {
        // An unknown request type gets HTTP 404 from the server. The callback reports not ok, a
        // null reply and the note "http 404".
        Object[] refused = send(999, new IPW());
        assertFalse((Boolean) refused[0]);
        assertNull(refused[1]);
        assertEquals("http 404", refused[2]);

        // Port 1 as the proxy makes the connection fail, and the failure note is "networkerror".
        System.setProperty("http.proxyPort", "1");
        assertEquals("networkerror", send(NPSdkProtocol.LOGIN_REQ, new BoltrendLoginChunkBuilder("", "", 5, ""))[2]);
    }
}
