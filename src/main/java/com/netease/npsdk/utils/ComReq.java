package com.netease.npsdk.utils;

import android.content.Context;
import android.os.Handler;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPExecutor;
import com.netease.npsdk.protocol.ProtocolParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * One request to the binary service (format in NPSdkProtocol): the body goes out as a chunk of
 * reqType, POSTed off the main thread to NPConst.REQUEST_SERVER_URL, and the listener hears on
 * the main thread the reply positioned at the body of its respType chunk.
 */
public class ComReq {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * @param version the protocol version the body is written in, sent ahead of the chunk
     * @param retry   true for a request made without the user waiting on it (auto login): a
     *                network failure is tried once more before it is reported
     */
    public void request(Context context, final int version, final boolean retry, IPW body, final int reqType,
                        final int respType, final IHttpListener listener) {
        final Handler handler = new Handler(context.getMainLooper());
        IPW envelope = new IPW();
        envelope.writeU8(version);
        byte[] bytes = body.toByteArray();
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
                for (int attempt = retry ? 2 : 1; attempt > 0; attempt--) {
                    try {
                        reply = findChunk(post(url, request), respType);
                        notes = reply == null ? "no reply chunk " + respType : "";
                        break;
                    } catch (ProtocolException e) {
                        notes = e.getMessage();
                        break;
                    } catch (IOException e) {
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

    /**
     * A status other than 200 is the server refusing the request: ProtocolException, not retried.
     */
    private static byte[] post(String url, byte[] request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ProtocolException("http " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
