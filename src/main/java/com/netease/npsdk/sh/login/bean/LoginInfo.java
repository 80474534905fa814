/*
 * Fetches the SDK's startup configuration from the server and keeps it in public static fields
 * that the rest of the SDK reads after initialization. initLoginConfig sends one request through
 * ComReq, and its listener decodes the binary reply field by field, in a fixed order, into these
 * fields and into the login and pay type lists. After decoding, it picks a tips language, may
 * download a newer tips file, and then reports the outcome through initSuccessCallback or
 * initFailCallback, which also set NPConst.INIT_SUCCESS. The boolean helpers at the end only read
 * the stored fields, so their answers mean something only after a successful response.
 */
package com.netease.npsdk.sh.login.bean;

import android.content.Context;
import android.text.TextUtils;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.PayConst;
import com.netease.npsdk.common.CommonCallback;
import com.netease.npsdk.pay.channel.WXfg;
import com.netease.npsdk.sh.login.OneKeyManager;
import com.netease.npsdk.sh.login.callback.NeInitCallBack;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.sh.tool.TipPropertiesUtils;
import com.netease.npsdk.tracking.Events;
import com.netease.npsdk.tracking.TrackingUtils;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {
    /**
     * Read as an unsigned 64-bit value from the reply; stays 0 until a successful response.
     */
    public static long isWestern = 0;
    /**
     * The value 2 is what realnameOpen and antiAddictionOpen test for.
     */
    public static long isRealNameAuth = 0;
    /**
     * Cleared and refilled on every successful response; every decoded login entry is kept, with
     * or without a parsed param.
     */
    public static List<LoginType> mListLoginTypes = new ArrayList<LoginType>();
    /**
     * Holds only the decoded pay entries that PayConst.idCanHandleType accepts.
     */
    public static List<PayType> mListPayTypes = new ArrayList<PayType>();
    public static int mRegion = 0;
    public static int mFloatView = 0;
    /**
     * Stays -1 until a successful response overwrites it with an unsigned byte.
     */
    public static int mPayStatus = -1;
    public static String mDownloadUrl;
    public static String mPrompt;
    public static int mType;
    public static int mAnnouncementType = 0;
    /**
     * Keeps -1 when the reply's notice string is empty, because the notice fields are only set
     * inside the JSON branch.
     */
    public static int mAnnouncementVersion = -1;
    public static String mAnnouncementUrl = "";
    public static String mPrivacyUrl = "";
    public static long mPrivacyVersion = -1;
    public static int mHavePass = 0;
    public static int mInterval = -1;

    /**
     * Starts as "86" but is overwritten unconditionally by the reply, even when the server sends
     * an empty string.
     */
    public static String mAreaCode = "86";
    /**
     * True when the server listed at least one pay entry, even if the idCanHandleType filter
     * dropped all of them and mListPayTypes is empty.
     */
    public static boolean canPay;
    public static long mUnderAgeVersion = -1;
    public static String mUnderAgeUrl = "";
    public static long mPubId = 0;
    public static long mAgreeMentVersion;
    public static String mAgreeMentUrl;
    public static String cmccUrl, ctccUrl, cuccUrl;
    public static long antiAddiction;
    public static long loginStyle;
    public static String countryCode;
    public static String continentCode;
    public static long privacyFlag;
    public static long serviceShowFlag;
    public static long sdkShowFlag;
    public static String sdkListUrl;
    /**
     * agreementShowFlagOpen treats only the value 1 as open.
     */
    public static long agreementShowFlag;
    public static long accountCloseFlag;
    public static String tipsUrl;
    public static long tipsVersion;
    /**
     * A comma-separated list of language codes, matched against the phone's language to choose
     * which tips file to load.
     */
    public static String tipsLang;
    public static long minorReportFlag;
    public static String minorReportUrl;

    /**
     * The private constructor prevents instantiation, so all state here is global and shared by
     * every caller.
     */
    private LoginInfo() {
    }

    /**
     * Asynchronous: it returns as soon as the request starts, and initCallBack is invoked later
     * from one branch of the listener. initCallBack must not be null, because both callback
     * helpers call it directly.
     */
    public static void initLoginConfig(Context context, final NeInitCallBack initCallBack) {
        // The start of initialization is tracked here; success is tracked in initSuccessCallback,
        // and no event is tracked on failure.
        TrackingUtils.track(Events.initial);
        IPW write = new IPW();
        // The request body is a single length-prefixed UTF-8 string, which is empty here.
        write.writeUTF8WithULEB128Length("");
        ComReq cq = new ComReq();
        cq.request(context, 1, false, write, 130, 131, new IHttpListener() {
            @Override
            public void response(boolean result, IPR read, String notes) {
                LogHelper.log("initWxConfig: response result1 = " + result);
                // A transport failure (result false) and a nonzero result code both end in
                // initFailCallback, and in both cases no static field is changed.
                if (result) {
                    int resultCode = read.readU8();
                    if (resultCode == 0) {
                        // This leading string is read and discarded. Every read advances the
                        // reader, so reads must stay in wire order; dropping or reordering one
                        // shifts every later field.
                        read.readUTF8AsStringWithULEB128Length();
                        LoginInfo.isWestern = read.readU64();
                        LoginInfo.isRealNameAuth = read.readU64();
                        LogHelper.log("realNameAuth:" + LoginInfo.isRealNameAuth);
                        int loginSize = read.readU16();
                        LogHelper.log("loginSize:" + loginSize);
                        // The list is cleared before refilling so that a repeated init does not
                        // duplicate entries.
                        LoginInfo.mListLoginTypes.clear();
                        for (int i = 0; i < loginSize; i++) {
                            LoginType type = new LoginType();
                            type.setType(read.readI32());
                            type.setName(read.readUTF8AsStringWithULEB128Length());
                            type.setIcon(read.readUTF8AsStringWithULEB128Length());
                            LogHelper.log("logintype: " + type.getType());
                            // param is optional JSON. An empty string skips parsing, and malformed
                            // JSON only prints a stack trace; the type is still added, without a
                            // param.
                            String param = read.readUTF8AsStringWithULEB128Length();
                            if (!TextUtils.isEmpty(param)) {
                                try {
                                    JSONObject paramObj = new JSONObject(param);
                                    type.setParam(paramObj);
                                    // For the login type equal to LoginConst.LOGIN_TYPE_WX, the
                                    // JSON values overwrite the WXfg static fields, and optString
                                    // turns any missing key into an empty string.
                                    if (type.getType() == LoginConst.LOGIN_TYPE_WX) { // 微信支付从param中取了参数
                                        WXfg.APPID = paramObj.optString("appId");
                                        WXfg.APP_SECRET = paramObj.optString("appSecret");
                                        WXfg.MCHID = paramObj.optString("mchId");
                                        WXfg.APIKEY = paramObj.optString("apiKey");
                                        WXfg.NOTIFY_URL = paramObj.optString("callbackUrl");
                                        LogHelper.log("appid:" + WXfg.APPID);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            LoginInfo.mListLoginTypes.add(type);
                        }
                        LoginInfo.mListPayTypes.clear();
                        int paySize = read.readU16();
                        // canPay is set from the raw count before any filtering.
                        LoginInfo.canPay = paySize > 0;
                        LogHelper.log("pay size:" + paySize);
                        for (int i = 0; i < paySize; i++) {
                            PayType type = new PayType();
                            type.setType(read.readI32());
                            type.setName(read.readUTF8AsStringWithULEB128Length());
                            type.setIcon(read.readUTF8AsStringWithULEB128Length());
                            String param = read.readUTF8AsStringWithULEB128Length();
                            if (!TextUtils.isEmpty(param)) {
                                try {
                                    JSONObject paramObj = new JSONObject(param);
                                    type.setParam(paramObj);
                                    // This is the same copy as in the login loop, but for pay type
                                    // 5. Because the pay loop runs after the login loop, a type 5
                                    // pay entry with a param overrides values already taken from a
                                    // login entry.
                                    if (type.getType() == 5) { // 微信支付从param中取了参数
                                        WXfg.APPID = paramObj.optString("appId");
                                        WXfg.APP_SECRET = paramObj.optString("appSecret");
                                        WXfg.MCHID = paramObj.optString("mchId");
                                        WXfg.APIKEY = paramObj.optString("apiKey");
                                        WXfg.NOTIFY_URL = paramObj.optString("callbackUrl");
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            // Entries the SDK cannot handle are still fully read, which keeps the
                            // reader aligned for the next entry, but they are not stored.
                            if (PayConst.idCanHandleType(type.getType())) {
                                LoginInfo.mListPayTypes.add(type);
                            }
                            LogHelper.log("init type:" + type.getName());
                        }

                        LoginInfo.mAgreeMentVersion = read.readU64();
                        LoginInfo.mAgreeMentUrl = read.readUTF8AsStringWithULEB128Length();

                        LoginInfo.mType = read.readU16();
                        // An unsigned 16-bit value between mType and mFloatView is read and
                        // discarded to keep the reader aligned.
                        read.readU16();
                        // Read as a signed byte, unlike the unsigned byte that follows for
                        // mPayStatus.
                        LoginInfo.mFloatView = read.readI8();

                        LoginInfo.mPayStatus = read.readU8();

                        LoginInfo.mDownloadUrl = read.readUTF8AsStringWithULEB128Length();
                        LoginInfo.mPrompt = read.readUTF8AsStringWithULEB128Length();
                        LoginInfo.mPrivacyUrl = read.readUTF8AsStringWithULEB128Length();
                        LoginInfo.mPrivacyVersion = read.readU64();

                        // The notice JSON supplies type, version and url. optInt gives 0 for a
                        // missing key, so a notice without "version" sets mAnnouncementVersion to
                        // 0, not -1.
                        String notices = read.readUTF8AsStringWithULEB128Length();
                        if (!TextUtils.isEmpty(notices)) {
                            try {
                                JSONObject paramObj = new JSONObject(notices);
                                LoginInfo.mAnnouncementType = paramObj.optInt("type");
                                LoginInfo.mAnnouncementVersion = paramObj.optInt("version");
                                LoginInfo.mAnnouncementUrl = paramObj.optString("url");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // Only "interval" is taken from this JSON; if the key is missing,
                        // mInterval becomes 0, and if the string is empty, mInterval keeps its
                        // earlier value.
                        String loginPrompt = read.readUTF8AsStringWithULEB128Length();
                        if (!TextUtils.isEmpty(loginPrompt)) {
                            try {
                                JSONObject paramObj = new JSONObject(loginPrompt);
                                LoginInfo.mInterval = paramObj.optInt("interval");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        LoginInfo.mAreaCode = read.readUTF8AsStringWithULEB128Length();
                        LoginInfo.mUnderAgeVersion = read.readU64();
                        LoginInfo.mUnderAgeUrl = read.readUTF8AsStringWithULEB128Length();

                        LoginInfo.mPubId = read.readU64();
                        LoginInfo.cmccUrl = read.readUTF8AsStringWithULEB128Length();
                        LoginInfo.ctccUrl = read.readUTF8AsStringWithULEB128Length();
                        LoginInfo.cuccUrl = read.readUTF8AsStringWithULEB128Length();

                        LoginInfo.antiAddiction = read.readU64();
                        LoginInfo.loginStyle = read.readU64();
                        LoginInfo.countryCode = read.readUTF8AsStringWithULEB128Length();
                        LoginInfo.continentCode = read.readUTF8AsStringWithULEB128Length();
                        // The server sends these flags as unsigned 32-bit values, and they are
                        // stored in long fields.
                        LoginInfo.privacyFlag = read.readU32();
                        LoginInfo.agreementShowFlag = read.readU32();
                        LoginInfo.accountCloseFlag = read.readU32();

                        LoginInfo.sdkShowFlag = read.readU32();
                        LoginInfo.sdkListUrl = read.readUTF8AsStringWithULEB128Length();
                        LoginInfo.serviceShowFlag = read.readU32();

                        LoginInfo.tipsUrl = read.readUTF8AsStringWithULEB128Length();
                        LoginInfo.tipsVersion = read.readU64();
                        LoginInfo.tipsLang = read.readUTF8AsStringWithULEB128Length();
                        LoginInfo.minorReportFlag = read.readU32();
                        LoginInfo.minorReportUrl = read.readUTF8AsStringWithULEB128Length();
                        LogHelper.log("uiType = " + LoginInfo.mType);
                        LogHelper.log("mPayStatus:" + LoginInfo.mPayStatus);
                        LogHelper.log("mPrompt:" + LoginInfo.mPrompt);
                        LogHelper.log("notice:" + notices);
                        LogHelper.log("loginPrompt:" + loginPrompt);
                        LogHelper.log("mInterval:" + LoginInfo.mInterval);
                        LogHelper.log("mAnnouncementType:" + LoginInfo.mAnnouncementType);
                        LogHelper.log("mAnnouncementVersion:" + LoginInfo.mAnnouncementVersion);
                        LogHelper.log("mAnnouncementUrl:" + LoginInfo.mAnnouncementUrl);
                        LogHelper.log("mAreaCode:" + LoginInfo.mAreaCode);
                        LogHelper.log("mPubId:" + LoginInfo.mPubId);
                        LogHelper.log("cmccUrl:" + LoginInfo.cmccUrl);
                        LogHelper.log("ctccUrl:" + LoginInfo.ctccUrl);
                        LogHelper.log("cuccUrl:" + LoginInfo.cuccUrl);
                        LogHelper.log("mAgreeMentVersion:" + LoginInfo.mAgreeMentVersion);
                        LogHelper.log("mPrivacyVersion:" + LoginInfo.mPrivacyVersion);
                        LogHelper.log("mUnderAgeVersion:" + LoginInfo.mUnderAgeVersion);
                        LogHelper.log("mAgreeMentUrl:" + LoginInfo.mAgreeMentUrl);
                        LogHelper.log("mPrivacyUrl:" + LoginInfo.mPrivacyUrl);
                        LogHelper.log("mUnderAgeUrl:" + LoginInfo.mUnderAgeUrl);
                        LogHelper.log("antiAddiction:" + LoginInfo.antiAddiction);
                        LogHelper.log("loginStyle:" + LoginInfo.loginStyle);
                        LogHelper.log("countryCode:" + LoginInfo.countryCode);
                        LogHelper.log("continentCode:" + LoginInfo.continentCode);
                        LogHelper.log("privacyFlag:" + LoginInfo.privacyFlag);
                        LogHelper.log("agreementShowFlag:" + LoginInfo.agreementShowFlag);
                        LogHelper.log("accountCloseFlag:" + LoginInfo.accountCloseFlag);
                        LogHelper.log("sdkShowFlag:" + LoginInfo.sdkShowFlag);
                        LogHelper.log("sdkListUrl:" + LoginInfo.sdkListUrl);
                        LogHelper.log("serviceShowFlag:" + LoginInfo.serviceShowFlag);
                        LogHelper.log("tipsUrl:" + LoginInfo.tipsUrl);
                        LogHelper.log("tipsVersion:" + LoginInfo.tipsVersion);
                        LogHelper.log("tipsLang:" + LoginInfo.tipsLang);
                        LogHelper.log("minorReportFlag:" + LoginInfo.minorReportFlag);
                        LogHelper.log("minorReportUrl:" + LoginInfo.minorReportUrl);

                        // The tips language is chosen in two passes: first an exact match that
                        // ignores case, then a prefix match. For example, with the list "en,zh"
                        // and a phone code of "zh-CN", no exact match exists, so the second loop
                        // picks "zh".
                        String[] langList = LoginInfo.tipsLang.split(",");
                        String phoneLang = TipPropertiesUtils.getCurrentPhoneLangCode();
                        LogHelper.log("curPhoneLangCode:" + phoneLang);
                        String matchLang = "";
                        for (String LangElement : langList) {
                            if (LangElement.equalsIgnoreCase(phoneLang)) {
                                LogHelper.log("exact match, LangElement: " + LangElement);
                                matchLang = LangElement;
                                break;
                            }
                        }
                        // The prefix fallback runs only when the exact pass found nothing. It is
                        // case-sensitive, and the first matching entry wins, so the order of
                        // entries in tipsLang matters.
                        if (matchLang.length() == 0) {
                            for (String LangElement : langList) {
                                if (phoneLang.startsWith(LangElement)) {
                                    LogHelper.log("vague match, LangElement: " + LangElement);
                                    matchLang = LangElement;
                                    break;
                                }
                            }
                        }

                        // Initializes the tips properties for the chosen language, which is an
                        // empty string when neither pass matched.
                        TipPropertiesUtils.init(matchLang);
                        int localDefaultVersion = TipPropertiesUtils.getDefaultFileVersion();
                        int localDownloadVersion = TipPropertiesUtils.getDownloadFileVersion();

                        // A download happens only when the server's tipsVersion is newer than both
                        // the bundled default file and any file already downloaded, and a URL is
                        // present. For example, with default 3, downloaded 5 and server 5, nothing
                        // is downloaded and success is reported at once; with server 6, the file
                        // is fetched.
                        if (localDefaultVersion < LoginInfo.tipsVersion) {
                            if (localDownloadVersion < LoginInfo.tipsVersion && !TextUtils.isEmpty(LoginInfo.tipsUrl)) {
                                String langSuffix;
                                if (!TextUtils.isEmpty(matchLang)) {
                                    langSuffix = "_" + matchLang;
                                } else {
                                    langSuffix = "";
                                }
                                String httpUrl;
                                // The file name is joined to the base without doubling the slash,
                                // so "base/" and "base" with the language "en" both give
                                // "base/tips_en.prop".
                                if (LoginInfo.tipsUrl.endsWith("/")) {
                                    httpUrl = LoginInfo.tipsUrl + "tips" + langSuffix + ".prop";
                                } else {
                                    httpUrl = LoginInfo.tipsUrl + "/tips" + langSuffix + ".prop";
                                }
                                // The file is always saved as tips.prop in the language folder,
                                // whatever suffix the URL had.
                                HttpUtils.downloadFile(httpUrl, TipPropertiesUtils.getLangFolderDir().getAbsolutePath(), "tips.prop", new CommonCallback<String>() {
                                    @Override
                                    public void onSuccess(String msg) {
                                        // The downloaded properties are reloaded before success is
                                        // reported, so callers of onInitSuccess see the new tips.
                                        TipPropertiesUtils.getDownloadProperties(true);
                                        initSuccessCallback(initCallBack);
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        // A failed download still reports init success; the tips
                                        // fall back to the files already on the device.
                                        initSuccessCallback(initCallBack);
                                    }
                                });
                            } else {
                                initSuccessCallback(initCallBack);
                            }
                        } else {
                            initSuccessCallback(initCallBack);
                        }
                    } else {
                        initFailCallback(initCallBack);
                    }
                } else {
                    initFailCallback(initCallBack);
                }
            }
        });
    }

    /**
     * Sets the global init flag before notifying the caller, so code that runs inside
     * onInitSuccess already sees INIT_SUCCESS as true.
     */
    public static void initSuccessCallback(NeInitCallBack initCallBack) {
        NPConst.INIT_SUCCESS = true;
        TrackingUtils.track(Events.initial_true);
        initCallBack.onInitSuccess();
    }

    /**
     * Clears the global flag and passes NPConst.INIT_FAIL to the caller.
     */
    public static void initFailCallback(NeInitCallBack initCallBack) {
        NPConst.INIT_SUCCESS = false;
        initCallBack.onInitFail(NPConst.INIT_FAIL);
    }

    /**
     * Acts only when mType is 4. It returns early unless the login flag is set, OneKeyManager has
     * initialized and no prefetch is already running, so a second concurrent fetch is never
     * started. The fetch itself is started with a null callback.
     */
    private static void checkWhetherPreMobile(Context activity) {
        if (mType == 4) {
            if (!IUtils.getLoginFlag()) {
                return;
            }
            if (!OneKeyManager.getInstance().isInitSuccess()) {
                return;
            }
            if (OneKeyManager.getInstance().isPrefetching()) {
                return;
            }
            OneKeyManager.getInstance().getPreMobileNumber(null);
        }
    }

    /**
     * True only when the server sent exactly 1.
     */
    public static final boolean agreementShowFlagOpen() {
        return LoginInfo.agreementShowFlag == 1;
    }

    /**
     * True only when the agreement, privacy and under-age URLs are all null or empty.
     */
    public static final boolean protocolAllNull() {
        return TextUtils.isEmpty(LoginInfo.mAgreeMentUrl) && TextUtils.isEmpty(LoginInfo.mPrivacyUrl) && TextUtils.isEmpty(LoginInfo.mUnderAgeUrl);
    }

    /**
     * Requires both real-name auth (value 2) and the anti-addiction flag set to 1.
     */
    public static boolean antiAddictionOpen() {
        return isRealNameAuth == 2L && antiAddiction == 1;
    }

    /**
     * Real-name auth counts as enabled only when the server's value is 2.
     */
    public static boolean realnameOpen() {
        return isRealNameAuth == 2L;
    }
}
