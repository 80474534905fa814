/*
 * Sends JSON over HTTP and saves remote files. The network work runs on NPExecutor.NetworkIO, and
 * results come back through IUtils' main Handler. post, open and copy form the blocking core: open
 * sets both timeouts, post writes the body, and copy checks the status, drains the reply and
 * always disconnects. httpPostAsync and downloadFile wrap that core in a task and turn any
 * IOException, including a non-200 status, into the failure callback. acAgentHttpPost adds the
 * current user's identity from UserInfo and IUtils as headers.
 */
package com.netease.npsdk.sh.tool;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPExecutor;
import com.netease.npsdk.common.CommonCallback;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON posts and file downloads, run off the main thread; every answer is delivered on the main
 * thread. A status other than 200 is a failure.
 */
public class HttpUtils {
    /**
     * In milliseconds, applied both to connecting and to each read, so a stalled server surfaces
     * as an IOException after 15 s at a step.
     */
    private static final int TIMEOUT = 15000;

    private HttpUtils() {
    }

    /**
     * Posts to the account agent, which forwards the body to path for the logged-in user named in
     * the headers.
     */
    public static void acAgentHttpPost(String path, String json, HttpCallback callback) {
        // The headers are read from UserInfo and IUtils at call time, so they name whatever user
        // UserInfo holds then.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("path", path);
        headers.put("userId", String.valueOf(UserInfo.getUserId()));
        headers.put("sessionId", UserInfo.getSessionId());
        headers.put("appId", IUtils.getAppId());
        headers.put("channelId", String.valueOf(IUtils.getMiddleChannelId()));
        httpPostAsync(NPConst.ACCOUNT_AGENT_POST_URL, headers, json, callback);
    }

    public static void httpPostAsync(final String url, final Map<String, String> headers, final String body,
                                     final HttpCallback callback) {
        NPExecutor.NetworkIO.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Copies the caller's map so it stays unchanged. Content-Type is put last and
                    // replaces any value the caller gave.
                    Map<String, String> all = new HashMap<String, String>(headers);
                    all.put("Content-Type", "application/json; charset=utf-8");
                    // The body is encoded and the reply decoded as UTF-8, matching the charset
                    // named in Content-Type.
                    final String text = new String(post(url, all, body.getBytes(StandardCharsets.UTF_8)),
                            StandardCharsets.UTF_8);
                    LogHelper.log("HttpUtils " + url + " => " + text);
                    // Handing the text to the main thread lets the callback touch views.
                    IUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onNetworkSuccess(text);
                        }
                    });
                } catch (final IOException e) {
                    // Only IOException is caught. ProtocolException is one, so a non-200 status
                    // ends here with text such as "java.net.ProtocolException: http 500".
                    LogHelper.log("HttpUtils " + url + ": " + e);
                    IUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onNetworkFailure(e.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts body with the headers on the calling thread and gives the reply. A status other than
     * 200 is the server refusing: ProtocolException.
     */
    public static byte[] post(String url, Map<String, String> headers, byte[] body) throws IOException {
        // Blocking. Android refuses network access on the main thread, which is why the async
        // wrappers run this on NetworkIO.
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        // Allows a request body. Headers are set before getOutputStream, because they can't change
        // once the body stream is open.
        connection.setDoOutput(true);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        OutputStream out = connection.getOutputStream();
        out.write(body);
        // Closing the output completes the request body before copy asks for the response code.
        out.close();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // copy disconnects the connection when it is done, even when it throws.
        copy(connection, reply);
        return reply.toByteArray();
    }

    /**
     * Saves the file at url as dir/name; the callback gets its path. A failed download leaves
     * what was there before.
     */
    public static void downloadFile(final String url, final String dir, final String name,
                                    final CommonCallback<String> callback) {
        NPExecutor.NetworkIO.execute(new Runnable() {
            @Override
            public void run() {
                // Data goes to a .part file that is renamed onto the target only when complete, so
                // the real name never points at a half-written file.
                final File target = new File(dir, name);
                File part = new File(dir, name + ".part");
                try {
                    // The result of mkdirs is ignored. A directory that is still missing surfaces
                    // as FileNotFoundException from FileOutputStream, which is an IOException.
                    new File(dir).mkdirs();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        // Closing in finally releases the file handle even when copy throws.
                        copy(open(url), out);
                    } finally {
                        out.close();
                    }
                    // renameTo reports failure by returning false, so it is turned into an
                    // IOException to reach the failure path below.
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot write " + target);
                    }
                    IUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(target.getAbsolutePath());
                        }
                    });
                } catch (final IOException e) {
                    // Removes only the partial file; the existing target was never opened.
                    part.delete();
                    LogHelper.log("HttpUtils download " + url + ": " + e);
                    IUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e.toString());
                        }
                    });
                }
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        // openConnection does not connect yet, so the timeouts set here take effect on first use.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static void copy(HttpURLConnection connection, OutputStream out) throws IOException {
        try {
            // getResponseCode sends the request if it has not gone out yet, then waits for the
            // status line.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ProtocolException("http " + code);
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, and the loop stops on any count not above
            // 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        } finally {
            // Runs in finally, so each connection is released whether the status check or a read
            // fails.
            connection.disconnect();
        }
    }
}
