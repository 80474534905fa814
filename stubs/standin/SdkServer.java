/*
 * Stand-in for the SDK's account, anti-addiction and pay server (the hosts under .example that
 * NPConst builds its URLs from). A small HTTP server on 127.0.0.1 that the tests and the start
 * run: start() points the http.proxyHost/http.proxyPort setting at it, so the SDK reaches it
 * with an http:// environment (DEV, QA or QASDK). It keeps users and sessions in memory and
 * computes every answer from the request, in the wire format written down in NPSdkProtocol.
 */
package standin;

import com.netease.nis.captcha.Captcha;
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
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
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
    public static final int RESULT_CAPTCHA_REQUIRED = 3109;
    public static final int RESULT_CAPTCHA_AFTER_FAILURES = 3110;
    public static final int RESULT_REGISTERING_NO_PLAY = 20108;
    public static final int STATUS_OK = 200;
    public static final int STATUS_BAD_SESSION = 401;
    public static final int STATUS_OUT_OF_HOURS = 140009;
    public static final int STATUS_TIME_UP = 140010;
    /** The anti-addiction server refuses this account (a banned one). */
    public static final int STATUS_LOGIN_REFUSED = 140029;
    /** The anti-addiction server lets nobody play now (settings.playClosed). */
    public static final int STATUS_PLAY_CLOSED = 140020;
    public static final int STATUS_REFUSED = 400;
    public static final int STATUS_NO_REAL_NAME = 403;
    public static final int STATUS_NOT_FOUND = 404;
    public static final int STATUS_USED = 409;
    /** The pay check's refusals for minors: no purchase, one purchase or the month over the limit. */
    public static final int STATUS_PAY_UNDER_8 = 140013;
    public static final int STATUS_PAY_ONCE_8_TO_16 = 140014;
    public static final int STATUS_PAY_MONTH_8_TO_16 = 140015;
    public static final int STATUS_PAY_ONCE_16_TO_18 = 140016;
    public static final int STATUS_PAY_MONTH_16_TO_18 = 140017;
    /** A minor's payment within the limits: the limits are shown and the payment may go on. */
    public static final int STATUS_PAY_NOTICE_8_TO_16 = 2000816;
    public static final int STATUS_PAY_NOTICE_16_TO_18 = 2001618;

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
        /** Every account login must carry a solved captcha, else 3109 (risk control is on). */
        public boolean captchaForEveryLogin = false;
        /** An account with this many failed logins in a row must carry a solved captcha, else 3110. */
        public int failuresBeforeCaptcha = 3;
        /** Whether a user whose real name is under review (realCheckStatus 1) may log in; else 20108. */
        public boolean loginWhileRegistering = true;
        /** The play time one heartbeat reports: the interval the SDK beats at. */
        public long heartbeatSeconds = 300;
        /** Whether a user whose real-name check is pending may play where a minor may not. */
        public boolean pendingMayPlay = false;
        /** The anti-addiction server lets nobody play now. */
        public boolean playClosed = false;
        /** A minor's pay limits in yuan: the first row whose age the minor is under applies. */
        public List<PayLimit> payLimits = new ArrayList<PayLimit>(Arrays.asList(
                new PayLimit(8, 0, 0, STATUS_PAY_UNDER_8, STATUS_PAY_UNDER_8, STATUS_PAY_UNDER_8),
                new PayLimit(16, 50, 200, STATUS_PAY_ONCE_8_TO_16, STATUS_PAY_MONTH_8_TO_16, STATUS_PAY_NOTICE_8_TO_16),
                new PayLimit(18, 100, 400, STATUS_PAY_ONCE_16_TO_18, STATUS_PAY_MONTH_16_TO_18, STATUS_PAY_NOTICE_16_TO_18)));
        /** The gift codes, to what each gives (the gift check's message). */
        public Map<String, String> giftCodes = new LinkedHashMap<String, String>();
        /**
         * Bodies answered with 200 instead of the server's own answer, by path (an agent call's
         * "path" header, else the URL's path): a server whose answer the SDK cannot use.
         */
        public Map<String, String> replies = new HashMap<String, String>();
        /** Bytes the service answers instead of its own reply, by request chunk type. */
        public Map<Integer, byte[]> serviceReplies = new HashMap<Integer, byte[]>();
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
        /** Wrong passwords or codes in a row; a login resets it. */
        public int failedLogins;
        /** A guest's password: the session it was last given, which the SDK keeps to come back. */
        public String guestPassword = "";
        /** The real name and id number registered (userAuth), empty before. */
        public String realName = "";
        public String idNumber = "";
        /** Age in years, known from the real-name ID number; the pay check limits minors by it. */
        public int age;
        /** What the user has paid this month, in yuan. */
        public double paidThisMonth;
        public final List<Order> orders = new ArrayList<Order>();
        public final Set<String> giftCodesUsed = new HashSet<String>();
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
        s.server.createContext("/AntiAddiction/heartBeat", s.new HeartBeat());
        s.server.createContext("/AntiAddiction/payCheck", s.new PayCheck());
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

    /**
     * The binary service: u8 version, then one request chunk; the reply is one chunk. A login is
     * LOGIN_REQ (account, credential, u16 login type, protect JSON: a solved captcha
     * {"provider":1,"captchaId","validate"} or "") or AUTO_LOGIN_REQ (u64 user id, session), both
     * answered with LOGIN_RESP: u16 result, message, and on result 0 the user (loginResponse).
     * Results: 1 closed, 3101 no such account, 3102 wrong password, 3103 wrong code, 3105 dead
     * session, 3109 captcha asked by settings.captchaForEveryLogin, 3110 captcha asked after the
     * account's failed logins, 3113 banned, 20108 real name under review.
     */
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
                if (settings.serviceReplies.containsKey(type)) {
                    reply(exchange, 200, settings.serviceReplies.get(type));
                    return;
                }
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
            return login(readString(in), readString(in), in.readUnsignedShort(), readString(in));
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

    /**
     * Type 5 is a guest login: the password of a known guest logs that guest in, anything else
     * makes a new one. Any other type names an account: when settings.captchaForEveryLogin is on
     * (3109), or the account failed settings.failuresBeforeCaptcha times in a row (3110), the
     * protect JSON must carry a solved captcha; then type 1 checks the code sent to the phone
     * (a new phone becomes a new user) and the others the password. Type 7, a WeChat login, takes
     * no captcha (weChatLogin).
     */
    private Chunk login(String account, String credential, int loginType, String protect) throws IOException {
        if (!settings.closedMessage.isEmpty()) {
            return refusal(RESULT_CLOSED, settings.closedMessage);
        }
        if (loginType == 5) {
            for (User user : users.values()) {
                if (user.account.isEmpty() && !credential.isEmpty() && credential.equals(user.guestPassword)) {
                    return loginResponse(user, false);
                }
            }
            return loginResponse(newUser(), true);
        }
        if (loginType == 7) {
            return weChatLogin(credential);
        }
        User known = null;
        for (User user : users.values()) {
            if (!user.account.isEmpty() && user.account.equals(account)) {
                known = user;
            }
        }
        int captcha = settings.captchaForEveryLogin ? RESULT_CAPTCHA_REQUIRED
                : known != null && known.failedLogins >= settings.failuresBeforeCaptcha ? RESULT_CAPTCHA_AFTER_FAILURES : 0;
        if (captcha != 0 && !captchaSolved(protect)) {
            return refusal(captcha, "Please complete the captcha for " + account);
        }
        if (loginType == 1) {
            if (!credential.equals(codes.get(account))) {
                if (known != null) {
                    known.failedLogins++;
                }
                return refusal(RESULT_WRONG_CODE, "Wrong code for " + account);
            }
            codes.remove(account);
            return known != null ? loginResponse(known, false) : loginResponse(addUser(account, ""), true);
        }
        if (known == null) {
            return refusal(RESULT_NO_ACCOUNT, "No account " + account);
        }
        if (known.password.isEmpty() || !known.password.equals(credential)) {
            known.failedLogins++;
            return refusal(RESULT_WRONG_PASSWORD, "Wrong password for " + account);
        }
        return loginResponse(known, false);
    }

    /**
     * The credential is an auth code that WeChat handed out (WeChat.redeem, once): it logs in the
     * user of that WeChat account, a new one the first time; any other code is refused (3103).
     */
    private Chunk weChatLogin(String code) throws IOException {
        String wechat = WeChat.redeem(code);
        if (wechat == null) {
            return refusal(RESULT_WRONG_CODE, "WeChat code " + code + " is not valid");
        }
        User owner = weChatOwner(wechat);
        if (owner != null) {
            return loginResponse(owner, false);
        }
        User user = newUser();
        user.wechat = wechat;
        user.name = wechat;
        return loginResponse(user, true);
    }

    private User weChatOwner(String wechat) {
        for (User user : users.values()) {
            if (user.wechat.equals(wechat)) {
                return user;
            }
        }
        return null;
    }

    /**
     * /user/bindWechat, body {"code"}: binds the WeChat account of an auth code that WeChat handed
     * out (WeChat.redeem, once) to the user; refused (400) for any other code, and (409) when the
     * account is another user's.
     */
    private JSONObject bindWechat(User user, String code) throws JSONException {
        String wechat = WeChat.redeem(code);
        if (wechat == null) {
            return status(STATUS_REFUSED, "WeChat code " + code + " is not valid");
        }
        User owner = weChatOwner(wechat);
        if (owner != null && owner != user) {
            return status(STATUS_USED, "WeChat account " + wechat + " is bound to another user");
        }
        user.wechat = wechat;
        return status(STATUS_OK, "");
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

    /**
     * A banned user is refused with 3113, one whose real name is under review with 20108 unless
     * settings.loginWhileRegistering; anyone else gets a new session (a guest's new password).
     */
    private Chunk loginResponse(User user, boolean isNew) throws IOException {
        if (user.banned) {
            return refusal(RESULT_BANNED, "Account " + user.id + " is banned");
        }
        if (user.realCheckStatus == 1 && !settings.loginWhileRegistering) {
            return refusal(RESULT_REGISTERING_NO_PLAY, "The real name of account " + user.id + " is under review");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user.id);
        user.failedLogins = 0;
        if (user.account.isEmpty()) {
            user.guestPassword = session;
        }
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

    /**
     * Whether the protect JSON ({"provider":1,"captchaId","validate"}) carries a captcha that the
     * captcha service (its stand-in, com.netease.nis.captcha.Captcha) says was solved.
     */
    private static boolean captchaSolved(String protect) {
        try {
            JSONObject json = new JSONObject(protect);
            return json.optInt("provider") == 1 && Captcha.verify(json.optString("captchaId"), json.optString("validate"));
        } catch (JSONException e) {
            return false;
        }
    }

    /** Records what the SDK uploads about the user and the device. */
    private class Statistic extends JsonPost {
        @Override
        JSONObject answer(Headers headers, String body) throws JSONException {
            statistics.add(new JSONObject(body));
            return status(STATUS_OK, "");
        }
    }

    /**
     * The account agent: the "path" header names the call, userId and sessionId the user, whose
     * session must be live (else status 401). Answers {"status", "message", "data"}.
     */
    private class Agent extends JsonPost {
        @Override
        JSONObject answer(Headers headers, String body) throws JSONException {
            String path = headers.getFirst("path");
            User user = sessionUser(headers);
            if (user == null) {
                return status(STATUS_BAD_SESSION, "Session expired, please log in again");
            } else if ("/admin/AntiAddiction/online".equals(path)) {
                return online(user);
            } else if ("/admin/AntiAddiction/userAuth".equals(path)) {
                return userAuth(user, new JSONObject(body));
            } else if ("/admin/AntiAddiction/realStatusQuery".equals(path)) {
                return realStatusQuery(user);
            } else if ("/user/realNameCheck".equals(path)) {
                return realNameCheck(new JSONObject(body));
            } else if ("/pay/order".equals(path)) {
                return payOrder(user, new JSONObject(body));
            } else if ("/gift/check".equals(path)) {
                return giftCheck(user, new JSONObject(body).optString("code"));
            } else if ("/user/bindInfo".equals(path)) {
                return bindInfo(user);
            } else if ("/user/bindWechat".equals(path)) {
                return bindWechat(user, new JSONObject(body).optString("code"));
            } else if ("/user/setAvatar".equals(path)) {
                return setAvatar(user, new JSONObject(body));
            } else if ("/user/role".equals(path)) {
                return role(user, new JSONObject(body));
            }
            return null;
        }
    }

    /**
     * A JSON post: the answer is computed under the server's lock from the headers and the body;
     * null is 404, a body that is no JSON 400.
     */
    private abstract class JsonPost implements HttpHandler {
        abstract JSONObject answer(Headers headers, String body) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Headers headers = exchange.getRequestHeaders();
            String replaced = settings.replies.get(headers.containsKey("path") ? headers.getFirst("path")
                    : exchange.getRequestURI().getPath());
            if (replaced != null) {
                reply(exchange, 200, replaced.getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject answer;
            try {
                synchronized (SdkServer.this) {
                    answer = answer(headers, body);
                }
            } catch (JSONException e) {
                reply(exchange, 400, new byte[0]);
                return;
            }
            if (answer == null) {
                reply(exchange, 404, new byte[0]);
            } else {
                reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The user whose live session and id the userId and sessionId headers carry, else null. */
    private User sessionUser(Headers headers) {
        Long owner = sessions.get(headers.getFirst("sessionId"));
        return owner == null || !owner.toString().equals(headers.getFirst("userId")) ? null : users.get(owner);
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
     * Whether the user may play (playStatus): data "type" names what stops play, 0 when nothing
     * does; "appAccessFlag" lets a user whose real-name check is pending in when the server says so.
     */
    private JSONObject online(User user) throws JSONException {
        long left = user.adult == 1 ? -1 : Math.max(0, settings.minorSecondsPerDay - user.playedSeconds);
        int type = playStatus(user);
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
        data.put("appAccessFlag", type == 0 || user.realCheckStatus == 1 && settings.pendingMayPlay);
        data.put("type", type);
        JSONObject answer = status(STATUS_OK, "");
        answer.put("data", data);
        return answer;
    }

    /** A minor's pay limits up to an age: the most one purchase and one month may be, in yuan. */
    public static class PayLimit {
        public int underAge;
        public double perPurchase;
        public double perMonth;
        public int overPurchaseStatus;
        public int overMonthStatus;
        public int withinStatus;

        public PayLimit(int underAge, double perPurchase, double perMonth, int overPurchaseStatus,
                        int overMonthStatus, int withinStatus) {
            this.underAge = underAge;
            this.perPurchase = perPurchase;
            this.perMonth = perMonth;
            this.overPurchaseStatus = overPurchaseStatus;
            this.overMonthStatus = overMonthStatus;
            this.withinStatus = withinStatus;
        }
    }

    /** An order placed at /pay/order; amount in cents as the SDK sends it. */
    public static class Order {
        public String orderId;
        public String cpOrderId;
        public long amount;
        public String currency;
        public String kind;
        public int payType;
    }

    /**
     * /pay/order, body {"cpOrderId", "amount" (cents), "currency", "kind", "payType"}: refused
     * (400) without an order id, for an order id this user placed before, a negative amount or
     * goods for nothing, or a pay type the init config does not offer; else the order is kept and
     * data is {"orderId", "prepay": the pay type's prepay fields}.
     */
    private JSONObject payOrder(User user, JSONObject request) throws JSONException {
        Order order = new Order();
        order.cpOrderId = request.optString("cpOrderId");
        order.amount = request.optLong("amount", -1);
        order.currency = request.optString("currency");
        order.kind = request.optString("kind");
        order.payType = request.optInt("payType");
        Way way = null;
        for (Way offered : settings.payTypes) {
            if (offered.type == order.payType) {
                way = offered;
            }
        }
        if (order.cpOrderId.isEmpty()) {
            return status(STATUS_REFUSED, "No order id");
        }
        for (Order placed : user.orders) {
            if (placed.cpOrderId.equals(order.cpOrderId)) {
                return status(STATUS_REFUSED, "Order " + order.cpOrderId + " was placed before");
            }
        }
        if (order.amount < 0 || order.amount == 0 && "goods".equals(order.kind)) {
            return status(STATUS_REFUSED, "Bad amount " + order.amount);
        }
        if (way == null) {
            return status(STATUS_REFUSED, "Pay type " + order.payType + " is not offered");
        }
        order.orderId = "NP" + user.id + "-" + (user.orders.size() + 1);
        user.orders.add(order);
        JSONObject param = way.param.isEmpty() ? new JSONObject() : new JSONObject(way.param);
        JSONObject prepay = new JSONObject();
        String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        String nonce = Long.toHexString(random.nextLong());
        prepay.put("partnerId", param.optString("mchId"));
        prepay.put("prepayId", prepayId);
        prepay.put("nonceStr", nonce);
        prepay.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        prepay.put("packageValue", "Sign=WXPay");
        // The sign is a hex String.hashCode of the prepay id, nonce and apiKey only, unlike WeChat
        // Pay, whose sign covers all the pay fields and is an MD5, HMAC-SHA256 or RSA signature.
        prepay.put("sign", Integer.toHexString((prepayId + nonce + param.optString("apiKey")).hashCode()));
        JSONObject data = new JSONObject();
        data.put("orderId", order.orderId);
        data.put("prepay", prepay);
        JSONObject answer = status(STATUS_OK, "");
        answer.put("data", data);
        return answer;
    }

    /** /gift/check, body {"code"}: a code of settings.giftCodes, once per user; the message is its gift. */
    private JSONObject giftCheck(User user, String code) throws JSONException {
        String gift = settings.giftCodes.get(code);
        if (gift == null) {
            return status(STATUS_NOT_FOUND, "No gift code " + code);
        }
        if (!user.giftCodesUsed.add(code)) {
            return status(STATUS_USED, "Gift code " + code + " was used before");
        }
        return status(STATUS_OK, gift);
    }

    /**
     * Whether the user may play now: 0, or the status that stops play. A banned account is
     * refused, nobody plays while play is closed, adults play freely, and a minor (anyone not
     * registered as an adult) only in the allowed hours while today's time lasts.
     */
    private int playStatus(User user) {
        if (user.banned) {
            return STATUS_LOGIN_REFUSED;
        }
        if (settings.playClosed) {
            return STATUS_PLAY_CLOSED;
        }
        if (user.adult == 1) {
            return 0;
        }
        if (!settings.minorHoursOpen) {
            return STATUS_OUT_OF_HOURS;
        }
        return user.playedSeconds >= settings.minorSecondsPerDay ? STATUS_TIME_UP : 0;
    }

    /** Ends the user's sessions and anti-addiction tokens, as when they expire or the user logs in
     * elsewhere: an auto login with one is refused (3105). */
    public synchronized void endSessions(long userId) {
        sessions.values().removeIf(owner -> owner == userId);
        tokens.values().removeIf(owner -> owner == userId);
    }

    /**
     * Why a real name and id number cannot be registered, or null when they can: the number is
     * 17 digits and a check character (ISO 7064 MOD 11-2) with a birth date (yyyyMMdd) from
     * position 7 that is not in the future.
     */
    private static String idRefusal(String name, String idNumber) {
        if (name.trim().isEmpty()) {
            return "Enter your real name";
        }
        if (!idNumber.matches("\\d{17}[\\dX]")) {
            return "The id number " + idNumber + " is not 18 characters";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        if (idNumber.charAt(17) != "10X98765432".charAt(sum % 11)) {
            return "The id number " + idNumber + " does not check";
        }
        try {
            if (birthDate(idNumber).isAfter(LocalDate.now())) {
                return "The id number " + idNumber + " has a birth date in the future";
            }
        } catch (DateTimeParseException e) {
            return "The id number " + idNumber + " has no birth date";
        }
        return null;
    }

    private static LocalDate birthDate(String idNumber) {
        return LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** The age in years today, by the birth date in the id number. */
    private static int age(String idNumber) {
        return Period.between(birthDate(idNumber), LocalDate.now()).getYears();
    }

    /**
     * The real-name form's check of {"realName", "idCard"} before it is registered: data
     * {"isAdult": 1 or 0}, or STATUS_REFUSED with the reason.
     */
    private JSONObject realNameCheck(JSONObject body) throws JSONException {
        String refusal = idRefusal(body.optString("realName"), body.optString("idCard"));
        if (refusal != null) {
            return status(STATUS_REFUSED, refusal);
        }
        JSONObject data = new JSONObject();
        data.put("isAdult", age(body.optString("idCard")) >= 18 ? 1 : 0);
        JSONObject answer = status(STATUS_OK, "");
        answer.put("data", data);
        return answer;
    }

    /**
     * Registers {"name", "idCard", "syncFlag"} for the user, who is then verified and an adult by
     * the birth date; syncFlag 1 asks for the check at once (realCheckStatus 0), otherwise the
     * check is pending (1). Answers the user's real-name state, or STATUS_REFUSED.
     */
    private JSONObject userAuth(User user, JSONObject body) throws JSONException {
        String name = body.optString("name");
        String idNumber = body.optString("idCard");
        String refusal = idRefusal(name, idNumber);
        if (refusal != null) {
            return status(STATUS_REFUSED, refusal);
        }
        user.realName = name;
        user.idNumber = idNumber;
        user.verified = 1;
        user.age = age(idNumber);
        user.adult = user.age >= 18 ? 1 : 0;
        user.realCheckStatus = body.optInt("syncFlag") == 1 ? 0 : 1;
        return realStatusQuery(user);
    }

    /** The user's real-name state: data {"userId", "appId", "channelId", "realCheckStatus", "adult", "visitor"}. */
    private JSONObject realStatusQuery(User user) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("userId", String.valueOf(user.id));
        data.put("appId", settings.appId);
        data.put("channelId", settings.channelId);
        data.put("realCheckStatus", user.realCheckStatus);
        data.put("adult", user.adult == 1);
        data.put("visitor", user.account.isEmpty());
        JSONObject answer = status(STATUS_OK, "");
        answer.put("data", data);
        return answer;
    }

    /**
     * The anti-addiction heartbeat under NPL_BASE_URL: headers userId and token (from the online
     * check). Each beat adds settings.heartbeatSeconds to the user's play and answers like the
     * online check, with the status that stops play (playStatus) in "status", or 401 for a token
     * the server does not know (any more).
     */
    private class HeartBeat extends JsonPost {
        @Override
        JSONObject answer(Headers headers, String body) throws JSONException {
            User user = tokenUser(headers);
            return user == null ? status(STATUS_BAD_SESSION, "Token expired, please log in again")
                    : heartbeat(user, headers.getFirst("token"));
        }
    }

    /**
     * The anti-addiction pay check: the user of the online check's token (else 401), body
     * {"payAmount"} in yuan. A user without a passed real-name check may not pay (403); an adult
     * may; a minor gets the status of its settings.payLimits row. Data carries the age, what the
     * user paid this month and what the month still allows (-1: no limit).
     */
    private class PayCheck extends JsonPost {
        @Override
        JSONObject answer(Headers headers, String body) throws JSONException {
            User user = tokenUser(headers);
            return user == null ? status(STATUS_BAD_SESSION, "Token expired, please log in again")
                    : payCheck(user, new JSONObject(body).optDouble("payAmount"));
        }
    }

    private JSONObject heartbeat(User user, String token) throws JSONException {
        user.playedSeconds += settings.heartbeatSeconds;
        int type = playStatus(user);
        if (type != 0) {
            return status(type, type == STATUS_LOGIN_REFUSED ? "Account " + user.id + " may not play"
                    : type == STATUS_PLAY_CLOSED ? "Nobody may play now"
                    : type == STATUS_OUT_OF_HOURS ? "Minors may not play at this hour" : "Today's play time is used up");
        }
        JSONObject data = new JSONObject();
        data.put("userId", String.valueOf(user.id));
        data.put("appId", settings.appId);
        data.put("channelId", settings.channelId);
        data.put("token", token);
        data.put("playedTime", user.playedSeconds);
        data.put("leftTime", user.adult == 1 ? -1 : settings.minorSecondsPerDay - user.playedSeconds);
        data.put("realName", user.verified == 1);
        data.put("realCheckStatus", user.realCheckStatus);
        data.put("adult", user.adult == 1);
        data.put("appAccessFlag", true);
        JSONObject answer = status(STATUS_OK, "");
        answer.put("data", data);
        return answer;
    }

    private JSONObject payCheck(User user, double amount) throws JSONException {
        PayLimit limit = null;
        for (PayLimit row : settings.payLimits) {
            if (limit == null && user.adult != 1 && user.age < row.underAge) {
                limit = row;
            }
        }
        double left = limit == null ? -1 : Math.max(0, limit.perMonth - user.paidThisMonth);
        JSONObject answer;
        if (user.verified != 1 || user.realCheckStatus == 2) {
            answer = status(STATUS_NO_REAL_NAME, "Real-name verification is needed to pay");
        } else if (limit == null) {
            answer = status(STATUS_OK, "");
        } else if (amount > limit.perPurchase) {
            answer = status(limit.overPurchaseStatus, "At most " + limit.perPurchase + " a purchase");
        } else if (amount > left) {
            answer = status(limit.overMonthStatus, "Only " + left + " left this month");
        } else {
            answer = status(limit.withinStatus, "Within the limits for age " + user.age);
        }
        JSONObject data = new JSONObject();
        data.put("age", user.age);
        data.put("paidAmount", user.paidThisMonth);
        data.put("monthCanPayAmount", left);
        data.put("visitor", user.account.isEmpty());
        data.put("appAccessFlag", user.adult == 1
                || settings.minorHoursOpen && user.playedSeconds < settings.minorSecondsPerDay);
        data.put("realCheckStatus", user.realCheckStatus);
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
            return status(STATUS_REFUSED, "No such avatar: " + avatar);
        }
        user.avatar = avatar;
        return status(STATUS_OK, "");
    }

    /** Stores the role for the user under its roleId (a later submit replaces it); data counts the roles. */
    private JSONObject role(User user, JSONObject request) throws JSONException {
        String roleId = request.optString("roleId");
        if (roleId.isEmpty() || request.optString("serverId").isEmpty()) {
            return status(STATUS_REFUSED, "A role needs its roleId and serverId");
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
    private class Avatars extends JsonPost {
        @Override
        JSONObject answer(Headers headers, String body) throws JSONException {
            if (sessionUser(headers) == null) {
                return status(STATUS_BAD_SESSION, "Session expired, please log in again");
            }
            JSONObject answer = status(STATUS_OK, "");
            answer.put("data", new JSONObject().put("avatars", new org.json.JSONArray(settings.avatars)));
            return answer;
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
