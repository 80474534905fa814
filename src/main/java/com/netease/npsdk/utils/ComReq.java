/*
 * Frames a request body into an envelope, posts it over HTTP on the NetworkIO executor, extracts
 * the wanted reply chunk and reports the outcome on the main looper. request builds the envelope
 * on the calling thread. A worker then posts it and parses the reply, and a Handler bound to the
 * context's main looper runs the listener. Data crosses threads only through final locals, so
 * separate calls share no mutable state.
 */
package com.netease.npsdk.utils;

import android.content.Context;
import android.os.Handler;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPExecutor;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.sh.tool.HttpUtils;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Collections;
import java.util.Map;

/**
 * One request to the binary service (format in NPSdkProtocol): the body goes out as a chunk of
 * reqType, POSTed off the main thread to NPConst.REQUEST_SERVER_URL, and the listener hears on
 * the main thread the reply positioned at the body of its respType chunk.
 */
public class ComReq {
    private static final Map<String, String> HEADERS =
            Collections.singletonMap("Content-Type", "application/octet-stream");

    /**
     * @param version the protocol version the body is written in, sent ahead of the chunk
     * @param retry   true for a request made without the user waiting on it (auto login): a
     *                network failure is tried once more before it is reported
     */
    public void request(Context context, final int version, final boolean retry, IPW body, final int reqType,
                        final int respType, final IHttpListener listener) {
        // The Handler is created on the calling thread but bound to the main looper, so the
        // listener runs on the main thread whichever thread called request.
        final Handler handler = new Handler(context.getMainLooper());
        IPW envelope = new IPW();
        envelope.writeU8(version);
        byte[] bytes = body.toByteArray();
        // Envelope layout: u8 version, u16 reqType, u32 body length, then the body; a 5-byte body
        // gives 1+2+4+5 = 12 bytes.
        envelope.writeU16(reqType);
        envelope.writeU32(bytes.length);
        envelope.writeBytes(bytes);
        final byte[] request = envelope.toByteArray();
        final String url = NPConst.REQUEST_SERVER_URL;
        NPExecutor.NetworkIO.execute(new Runnable() {
            @Override
            public void run() {
                IPR reply = null;
                String notes = "networkerror";
                // retry allows two attempts, otherwise one; a completed post or a
                // ProtocolException ends the loop, and only other IOExceptions loop again.
                for (int attempt = retry ? 2 : 1; attempt > 0; attempt--) {
                    try {
                        reply = findChunk(HttpUtils.post(url, HEADERS, request), respType);
                        // A reply that parses but lacks the respType chunk counts as a failure
                        // with this note and is not tried again.
                        notes = reply == null ? "no reply chunk " + respType : "";
                        break;
                    } catch (ProtocolException e) {
                        notes = e.getMessage();
                        break;
                    } catch (IOException e) {
                        // The failure is only logged, and notes stays "networkerror" if the last
                        // attempt also fails.
                        LogHelper.log("ComReq " + reqType + ": " + e);
                    }
                }
                final IPR read = reply;
                final String result = notes;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.response(read != null, read, result);
                    }
                });
            }
        });
    }

    /**
     * The registered chunk parser returns the body reader untouched, so the IPR handed back is
     * positioned at the start of the respType chunk's body.
     */
    private static IPR findChunk(byte[] reply, int type) throws ProtocolException {
        ProtocolParser parser = new ProtocolParser();
        parser.addChunkParser(type, new ProtocolParser.ChunkParser() {
            @Override
            public Object parse(IPR body) {
                return body;
            }
        });
        return (IPR) parser.parse(reply).get(type);
    }
}
