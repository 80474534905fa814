/*
 * Stand-in for the SDK's account, anti-addiction and pay server (the hosts under .example that
 * NPConst builds its URLs from). A small HTTP server on 127.0.0.1 that the tests and the start
 * run: start() points the http.proxyHost/http.proxyPort setting at it, so the SDK reaches it
 * with an http:// environment (DEV, QA or QASDK). It keeps users and sessions in memory and
 * computes every answer from the request, in the wire format written down in NPSdkProtocol.
 */
package standin;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
    public static final int PROTOCOL_VERSION = 1;
    public static final int INIT_REQ = 130;
    public static final int INIT_RESP = 131;
    public static final int RESULT_NO_ACCOUNT = 3101;
    public static final int RESULT_WRONG_PASSWORD = 3102;
    public static final int RESULT_SESSION_INVALID = 3105;
    public static final int RESULT_BANNED = 3113;
    public static final int RESULT_CLOSED = 1;
    public static final int RESULT_WRONG_CODE = 3103;
    public static final int STATUS_OK = 200;
    public static final int STATUS_BAD_SESSION = 401;
    public static final int STATUS_OUT_OF_HOURS = 140009;
    public static final int STATUS_TIME_UP = 140010;
    public static final int STATUS_BAD_REQUEST = 400;

    /** A login or pay way offered by the init config. */
    public static class Way {
        public int type;
        public String name;
        public String icon;
        public String param;

        public Way(int type, String name, String icon, String param) {
            this.type = type;
            this.name = name;
            this.icon = icon;
            this.param = param;
        }
    }

    /** What the init config says; tests change it before the SDK asks. */
    public static class Settings {
        /** When not empty, every service request is refused with this message. */
        public String closedMessage = "";
        public long isWestern = 0;
        public long realNameAuth = 2;
        public List<Way> loginTypes = new ArrayList<Way>(Arrays.asList(
                new Way(5, "Guest", "ne_sh_icon_sdk_login_quick_60", ""),
                new Way(1, "Phone", "", ""),
                new Way(3, "Email", "ne_sh_icon_sdk_login_email_60", ""),
                new Way(7, "WeChat", "ne_sh_icon_sdk_login_wechat_60", "{\"appId\":\"wx-login-app\",\"appSecret\":"
                        + "\"wx-login-secret\",\"mchId\":\"\",\"apiKey\":\"\",\"callbackUrl\":\"\"}")));
        public List<Way> payTypes = new ArrayList<Way>(Arrays.asList(
                new Way(5, "WeChat Pay", "", "{\"appId\":\"wx-pay-app\",\"appSecret\":\"wx-pay-secret\","
                        + "\"mchId\":\"mch-1001\",\"apiKey\":\"pay-key\",\"callbackUrl\":"
                        + "\"http://dev.api.payserver.example/payserver/wx/notify\"}"),
                new Way(99, "Unknown Pay", "", "")));
        public long agreementVersion = 3;
        public String agreementUrl = "http://dev.web.sdkhost.example/pass/agreement";
        public int uiType = 0;
        public int floatView = 1;
        public int payStatus = 0;
        public String downloadUrl = "";
        public String prompt = "";
        public String privacyUrl = "http://dev.web.sdkhost.example/pass/privacy";
        public long privacyVersion = 2;
        public String announcement = "{\"type\":1,\"version\":4,\"url\":\"http://dev.web.sdkhost.example/notice\"}";
        public String loginPrompt = "{\"interval\":3}";
        public String areaCode = "86";
        public long underAgeVersion = 1;
        public String underAgeUrl = "http://dev.web.sdkhost.example/pass/children";
        public long pubId = 0;
        public String cmccUrl = "";
        public String ctccUrl = "";
        public String cuccUrl = "";
        public long antiAddiction = 1;
        public long loginStyle = 0;
        public String countryCode = "CN";
        public String continentCode = "AS";
        public long privacyFlag = 1;
        public long agreementShowFlag = 1;
        public long accountCloseFlag = 0;
        public long sdkShowFlag = 0;
        public String sdkListUrl = "";
        public long serviceShowFlag = 1;
        public String tipsUrl = "http://dev.web.sdkhost.example/tips";
        public long tipsVersion = 2;
        public String tipsLang = "zh_CN,en";
        /** The texts of the tips file this server hands out, at tipsVersion. */
        public Map<String, String> tips = new LinkedHashMap<String, String>();
        /** The server's numbers for this game and its channel (the manifest's sfchannel ids). */
        public int appId = 1001;
        public int channelId = 2001;
        /** New guests are verified adults (as if registered before) instead of unverified. */
        public boolean newUsersAdult = false;
        /** Whether minors may play now (the allowed hours). */
        public boolean minorHoursOpen = true;
        /** How long a minor may play a day. */
        public long minorSecondsPerDay = 3600;
        public long minorReportFlag = 0;
        public String minorReportUrl = "";
        /** The avatars a user may choose (GET_USER_AVATARS); nothing serves the images. */
        public List<String> avatars = new ArrayList<String>(Arrays.asList(
                "http://dev.web.sdkhost.example/avatars/1.png", "http://dev.web.sdkhost.example/avatars/2.png",
                "http://dev.web.sdkhost.example/avatars/3.png"));
    }

    /** An account the server knows. A guest has no account name. */
    public static class User {
        public long id;
        public String account = "";
        public String password = "";
        public String name;
        public boolean banned;
        public int verified;
        public int adult;
        public int realCheckStatus;
        public long playedSeconds;
        /** The phone, email and WeChat account bound to the user, empty when none. */
        public String phone = "";
        public String email = "";
        public String wechat = "";
        public String avatar = "";
        /** The game roles submitted for the user, by role id. */
        public Map<String, JSONObject> roles = new LinkedHashMap<String, JSONObject>();
    }

    public final Settings settings = new Settings();
    private final Map<Long, User> users = new HashMap<Long, User>();
    private final Map<String, Long> sessions = new HashMap<String, Long>();
    private final Map<String, String> codes = new HashMap<String, String>();
    /** The anti-addiction tokens handed out by the online check, to their users. */
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    private final Random random = new Random();
    /** The JSON bodies the SDK posted to the statistic path, in order. */
    public final List<JSONObject> statistics = new ArrayList<JSONObject>();
    private long nextUserId = 10001;
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and makes it the HTTP proxy of this JVM. */
    public static SdkServer start() throws IOException {
        SdkServer s = new SdkServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.server.createContext("/payserver/fs/service", s.new Service());
        s.server.createContext("/payserver/statistic", s.new Statistic());
        s.server.createContext("/payserver/bs/account/post", s.new Agent());
        s.server.createContext("/payserver/bs/avatars", s.new Avatars());
        s.server.createContext("/", s.new Files());
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
        return s;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    public synchronized User addUser(String account, String password) {
        User user = newUser();
        user.account = account;
        user.password = password;
        user.name = account;
        return user;
    }

    private User newUser() {
        User user = new User();
        user.id = nextUserId++;
        user.name = "Guest" + user.id;
        if (settings.newUsersAdult) {
            user.verified = 1;
            user.adult = 1;
        }
        users.put(user.id, user);
        return user;
    }

    public synchronized User user(long id) {
        return users.get(id);
    }

    /** The last code sent to a phone (what the user reads in the SMS), null when none. */
    public synchronized String codeSentTo(String phone) {
        return codes.get(phone);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** The binary service: u8 version, then one request chunk; the reply is one chunk. */
    private class Service implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readAll(exchange.getRequestBody())));
            try {
                if (in.readUnsignedByte() != PROTOCOL_VERSION) {
                    reply(exchange, 400, new byte[0]);
                    return;
                }
                int type = in.readUnsignedShort();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                Chunk answer = answer(type, new DataInputStream(new ByteArrayInputStream(body)));
                if (answer == null) {
                    reply(exchange, 404, new byte[0]);
                } else {
                    reply(exchange, 200, answer.toByteArray());
                }
            } catch (IOException e) {
                reply(exchange, 400, new byte[0]);
            }
        }
    }

    private synchronized Chunk answer(int type, DataInputStream in) throws IOException {
        if (type == INIT_REQ) {
            readString(in);
            return initConfig();
        }
        if (type == NPSdkProtocol.LOGIN_REQ) {
            return login(readString(in), readString(in), in.readUnsignedShort());
        }
        if (type == NPSdkProtocol.AUTO_LOGIN_REQ) {
            return autoLogin(in.readLong(), readString(in));
        }
        if (type == NPSdkProtocol.VERIFY_CODE_REQ) {
            in.readUnsignedByte();
            readString(in);
            String phone = readString(in);
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            Chunk c = new Chunk(NPSdkProtocol.VERIFY_CODE_RESP);
            c.writeShort(0);
            c.string("Code sent to " + phone);
            return c;
        }
        return null;
    }

    private Chunk initConfig() throws IOException {
        Settings s = settings;
        Chunk c = new Chunk(INIT_RESP);
        if (!s.closedMessage.isEmpty()) {
            c.writeByte(RESULT_CLOSED);
            c.string(s.closedMessage);
            return c;
        }
        c.writeByte(0);
        c.string("");
        c.writeLong(s.isWestern);
        c.writeLong(s.realNameAuth);
        for (List<Way> ways : Arrays.asList(s.loginTypes, s.payTypes)) {
            c.writeShort(ways.size());
            for (Way way : ways) {
                c.writeInt(way.type);
                c.string(way.name);
                c.string(way.icon);
                c.string(way.param);
            }
        }
        c.writeLong(s.agreementVersion);
        c.string(s.agreementUrl);
        c.writeShort(s.uiType);
        c.writeShort(0);
        c.writeByte(s.floatView);
        c.writeByte(s.payStatus);
        c.string(s.downloadUrl);
        c.string(s.prompt);
        c.string(s.privacyUrl);
        c.writeLong(s.privacyVersion);
        c.string(s.announcement);
        c.string(s.loginPrompt);
        c.string(s.areaCode);
        c.writeLong(s.underAgeVersion);
        c.string(s.underAgeUrl);
        c.writeLong(s.pubId);
        c.string(s.cmccUrl);
        c.string(s.ctccUrl);
        c.string(s.cuccUrl);
        c.writeLong(s.antiAddiction);
        c.writeLong(s.loginStyle);
        c.string(s.countryCode);
        c.string(s.continentCode);
        c.writeInt((int) s.privacyFlag);
        c.writeInt((int) s.agreementShowFlag);
        c.writeInt((int) s.accountCloseFlag);
        c.writeInt((int) s.sdkShowFlag);
        c.string(s.sdkListUrl);
        c.writeInt((int) s.serviceShowFlag);
        c.string(s.tipsUrl);
        c.writeLong(s.tipsVersion);
        c.string(s.tipsLang);
        c.writeInt((int) s.minorReportFlag);
        c.string(s.minorReportUrl);
        return c;
    }

    /** Type 5 is a guest login and makes a new user; any other type checks account and password. */
    private Chunk login(String account, String credential, int loginType) throws IOException {
        if (!settings.closedMessage.isEmpty()) {
            return refusal(RESULT_CLOSED, settings.closedMessage);
        }
        if (loginType == 5) {
            return loginResponse(newUser(), true);
        }
        if (loginType == 1) {
            if (!credential.equals(codes.get(account))) {
                return refusal(RESULT_WRONG_CODE, "Wrong code for " + account);
            }
            codes.remove(account);
            for (User user : users.values()) {
                if (user.account.equals(account)) {
                    return loginResponse(user, false);
                }
            }
            return loginResponse(addUser(account, ""), true);
        }
        for (User user : users.values()) {
            if (!user.account.isEmpty() && user.account.equals(account)) {
                if (!user.password.equals(credential)) {
                    return refusal(RESULT_WRONG_PASSWORD, "Wrong password for " + account);
                }
                return loginResponse(user, false);
            }
        }
        return refusal(RESULT_NO_ACCOUNT, "No account " + account);
    }

    private Chunk autoLogin(long userId, String session) throws IOException {
        if (!settings.closedMessage.isEmpty()) {
            return refusal(RESULT_CLOSED, settings.closedMessage);
        }
        Long owner = sessions.get(session);
        if (owner == null || owner != userId) {
            return refusal(RESULT_SESSION_INVALID, "Session expired, please log in again");
        }
        return loginResponse(users.get(userId), false);
    }

    private Chunk refusal(int result, String message) throws IOException {
        Chunk c = new Chunk(NPSdkProtocol.LOGIN_RESP);
        c.writeShort(result);
        c.string(message);
        return c;
    }

    /** A banned user is refused with 3113; anyone else gets a new session. */
    private Chunk loginResponse(User user, boolean isNew) throws IOException {
        if (user.banned) {
            return refusal(RESULT_BANNED, "Account " + user.id + " is banned");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user.id);
        Chunk c = new Chunk(NPSdkProtocol.LOGIN_RESP);
        c.writeShort(0);
        c.string("");
        c.string(user.name);
        c.writeLong(user.id);
        c.string(session);
        c.writeLong(System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        c.writeShort(user.verified);
        c.string(UUID.randomUUID().toString());
        c.string(user.account);
        c.string(user.avatar);
        c.writeShort(user.adult);
        c.string("u" + user.id);
        c.writeShort(user.password.isEmpty() ? 0 : 1);
        c.string(settings.countryCode);
        c.string(user.account.length() > 3 ? user.account.substring(0, 3) + "****" : user.account);
        c.writeLong(settings.agreementVersion);
        c.writeLong(settings.privacyVersion);
        c.writeLong(settings.underAgeVersion);
        c.writeShort(user.realCheckStatus);
        c.writeShort(isNew ? 1 : 0);
        return c;
    }

    /** Records what the SDK uploads about the user and the device. */
    private class Statistic implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            try {
                synchronized (SdkServer.this) {
                    statistics.add(new JSONObject(body));
                }
                reply(exchange, 200, "{\"status\":200}".getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                reply(exchange, 400, new byte[0]);
            }
        }
    }

    /**
     * The account agent: the "path" header names the call, userId and sessionId the user, whose
     * session must be live (else status 401). Answers {"status", "message", "data"}.
     */
    private class Agent implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Headers headers = exchange.getRequestHeaders();
            String path = headers.getFirst("path");
            JSONObject answer;
            try {
                synchronized (SdkServer.this) {
                    Long owner = sessions.get(headers.getFirst("sessionId"));
                    User user = owner == null || !owner.toString().equals(headers.getFirst("userId"))
                            ? null : users.get(owner);
                    if (user == null) {
                        answer = status(STATUS_BAD_SESSION, "Session expired, please log in again");
                    } else if ("/admin/AntiAddiction/online".equals(path)) {
                        answer = online(user);
                    } else if ("/user/bindInfo".equals(path)) {
                        answer = bindInfo(user);
                    } else if ("/user/setAvatar".equals(path)) {
                        answer = setAvatar(user, new JSONObject(body));
                    } else if ("/user/role".equals(path)) {
                        answer = role(user, new JSONObject(body));
                    } else {
                        reply(exchange, 404, new byte[0]);
                        return;
                    }
                }
            } catch (JSONException e) {
                reply(exchange, 500, new byte[0]);
                return;
            }
            reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The user whose online-check token and id the headers carry, else null. */
    private User tokenUser(Headers headers) {
        Long owner = tokens.get(headers.getFirst("token"));
        return owner == null || !owner.toString().equals(headers.getFirst("userId")) ? null : users.get(owner);
    }

    private static JSONObject status(int status, String message) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("status", status);
        json.put("message", message);
        return json;
    }

    /**
     * Adults play freely; a minor only in the allowed hours and while today's time lasts (data
     * "type" then names the limit).
     */
    private JSONObject online(User user) throws JSONException {
        long left = user.adult == 1 ? -1 : Math.max(0, settings.minorSecondsPerDay - user.playedSeconds);
        int type = user.adult == 1 ? 0 : !settings.minorHoursOpen ? STATUS_OUT_OF_HOURS : left == 0 ? STATUS_TIME_UP : 0;
        JSONObject data = new JSONObject();
        data.put("userId", String.valueOf(user.id));
        data.put("appId", settings.appId);
        data.put("channelId", settings.channelId);
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.id);
        data.put("token", token);
        data.put("playedTime", user.playedSeconds);
        data.put("leftTime", left);
        data.put("realName", user.verified == 1);
        data.put("adult", user.adult == 1);
        data.put("realCheckStatus", user.realCheckStatus);
        data.put("appAccessFlag", type == 0);
        data.put("type", type);
        JSONObject answer = status(STATUS_OK, "");
        answer.put("data", data);
        return answer;
    }

    /**
     * The user's bindings: data "phone", "email" and "wechat", each the bound account or empty. An
     * account name that is a phone number or an email address counts as bound too.
     */
    private JSONObject bindInfo(User user) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("phone", !user.phone.isEmpty() ? user.phone : user.account.matches("\\+?[0-9]{5,}") ? user.account : "");
        data.put("email", !user.email.isEmpty() ? user.email : user.account.contains("@") ? user.account : "");
        data.put("wechat", user.wechat);
        JSONObject answer = status(STATUS_OK, "");
        answer.put("data", data);
        return answer;
    }

    /** Stores {"avatar": url} for the user when it is one of settings.avatars. */
    private JSONObject setAvatar(User user, JSONObject request) throws JSONException {
        String avatar = request.optString("avatar");
        if (!settings.avatars.contains(avatar)) {
            return status(STATUS_BAD_REQUEST, "No such avatar: " + avatar);
        }
        user.avatar = avatar;
        return status(STATUS_OK, "");
    }

    /** Stores the role for the user under its roleId (a later submit replaces it); data counts the roles. */
    private JSONObject role(User user, JSONObject request) throws JSONException {
        String roleId = request.optString("roleId");
        if (roleId.isEmpty() || request.optString("serverId").isEmpty()) {
            return status(STATUS_BAD_REQUEST, "A role needs its roleId and serverId");
        }
        user.roles.put(roleId, request);
        JSONObject answer = status(STATUS_OK, "");
        answer.put("data", new JSONObject().put("roles", user.roles.size()));
        return answer;
    }

    /**
     * What the bind page (BIND_ACCOUNT_URL) does at the server once the user confirmed: binds a
     * phone (page type "mobile") or an email ("email") for the user whose id and ticket the page
     * got from getConfig("auth"). False, and nothing bound, when that session is not live.
     */
    public synchronized boolean bindFromPage(long userId, String ticket, String type, String account) {
        Long owner = sessions.get(ticket);
        if (owner == null || owner != userId) {
            return false;
        }
        if ("mobile".equals(type)) {
            users.get(userId).phone = account;
        } else if ("email".equals(type)) {
            users.get(userId).email = account;
        } else {
            return false;
        }
        return true;
    }

    /**
     * The avatar list: the userId and sessionId headers must name a live session (else 401);
     * answers data "avatars", the URLs of settings.avatars.
     */
    private class Avatars implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            readAll(exchange.getRequestBody());
            Headers headers = exchange.getRequestHeaders();
            JSONObject answer;
            try {
                synchronized (SdkServer.this) {
                    Long owner = sessions.get(headers.getFirst("sessionId"));
                    if (owner == null || !owner.toString().equals(headers.getFirst("userId"))) {
                        answer = status(STATUS_BAD_SESSION, "Session expired, please log in again");
                    } else {
                        answer = status(STATUS_OK, "");
                        answer.put("data", new JSONObject().put("avatars", new org.json.JSONArray(settings.avatars)));
                    }
                }
            } catch (JSONException e) {
                reply(exchange, 500, new byte[0]);
                return;
            }
            reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The tips file, "<tipsUrl>/tips[_lang].prop", for a language of settings.tipsLang. */
    private class Files implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String tipsPath = java.net.URI.create(settings.tipsUrl).getPath();
            String name = path.startsWith(tipsPath + "/") ? path.substring(tipsPath.length() + 1) : "";
            String lang = name.startsWith("tips_") && name.endsWith(".prop")
                    ? name.substring(5, name.length() - 5) : name.equals("tips.prop") ? "" : null;
            if (lang == null || (!lang.isEmpty() && !Arrays.asList(settings.tipsLang.split(",")).contains(lang))) {
                reply(exchange, 404, new byte[0]);
                return;
            }
            StringBuilder text = new StringBuilder("version=" + settings.tipsVersion + "\n");
            for (Map.Entry<String, String> tip : settings.tips.entrySet()) {
                text.append(tip.getKey()).append('=').append(tip.getValue()).append('\n');
            }
            reply(exchange, 200, text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = 0;
        int shift = 0;
        int b;
        do {
            b = in.readUnsignedByte();
            length |= (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** One reply chunk: u16 type, u32 length, then the body written into it (big-endian). */
    private static class Chunk extends DataOutputStream {
        private final int type;

        Chunk(int type) {
            super(new ByteArrayOutputStream());
            this.type = type;
        }

        void string(String value) throws IOException {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            int length = bytes.length;
            while (length >= 0x80) {
                writeByte((length & 0x7f) | 0x80);
                length >>>= 7;
            }
            writeByte(length);
            write(bytes);
        }

        byte[] toByteArray() throws IOException {
            byte[] body = ((ByteArrayOutputStream) out).toByteArray();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            DataOutputStream header = new DataOutputStream(all);
            header.writeShort(type);
            header.writeInt(body.length);
            header.write(body);
            return all.toByteArray();
        }
    }
}
