/*
 * Wraps the anti-addiction server endpoints: real-name submission, going online, the real-name
 * status query, the heartbeat and the payment check. Each method builds a JSON body and posts it
 * asynchronously through HttpUtils. In the HttpCallback it parses the reply into a new response
 * bean and hands that bean to one of the caller's onSuccess, onFailure or onError. Successful
 * replies also write real-name and adult fields into the static UserInfo, which the login flow in
 * AntiAddictionCenter reads later. heartbeat and payCheck take their identity headers from the
 * online bean that AntiAddictionCenter stores after userOnline succeeds, so that call has to
 * finish first.
 */
package com.netease.npsdk.sh.heartbeat;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.heartbeat.bean.HeartbeatResponse;
import com.netease.npsdk.sh.heartbeat.bean.OnlineResponse;
import com.netease.npsdk.sh.heartbeat.bean.PayCheckResponse;
import com.netease.npsdk.sh.heartbeat.bean.RealCheckResponse;
import com.netease.npsdk.sh.heartbeat.bean.RealnameResponse;
import com.netease.npsdk.sh.tool.HttpCallback;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷接口调用类
 */
public class AntiAddictionApi {
    /**
     * Holder class: the JVM creates INSTANCE only when instance() first touches InnerClass, so the
     * singleton is created lazily and thread-safely without any locking.
     */
    private static class InnerClass {
        private static AntiAddictionApi INSTANCE = new AntiAddictionApi();
    }

    public static AntiAddictionApi instance() {
        return AntiAddictionApi.InnerClass.INSTANCE;
    }

    /**
     * Private so that instance() is the only way to get this object.
     */
    private AntiAddictionApi() {

    }

    /**
     * 防沉迷-实名认证
     */
    public void realnameAuth(String name, String idCard, final AntiAddictionCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("idCard", idCard);
            // syncFlag is always sent as 1; name and idCard are sent exactly as given.
            json.put("syncFlag", 1);
        } catch (JSONException e) {
            // If a put fails, the request still goes out with whatever fields were added before
            // it.
            e.printStackTrace();
        }
        // One bean per request, declared final so the anonymous callback can fill it; status and
        // message are copied before the data check, so onFailure still carries the server's
        // status.
        final RealnameResponse response = new RealnameResponse();
        // Relative path through acAgentHttpPost, unlike heartbeat and payCheck, which build a full
        // URL and their own identity headers.
        HttpUtils.acAgentHttpPost("/admin/AntiAddiction/userAuth", json.toString(), new HttpCallback() {
            @Override
            public void onNetworkSuccess(String json) {
                try {
                    JSONObject body = new JSONObject(json);
                    // optInt yields 0 when status is missing, so such a body goes to onFailure
                    // with status 0.
                    int status = body.optInt("status");
                    String statusMsg = body.optString("message");
                    response.setStatus(status);
                    response.setMessage(statusMsg);
                    if (status == 200) {
                        JSONObject data = body.optJSONObject("data");
                        if (data != null) {
                            String userId = data.optString("userId");
                            int appId = data.optInt("appId");
                            int channelId = data.optInt("channelId");
                            int realCheckStatus = data.optInt("realCheckStatus");
                            boolean isAdult = data.optBoolean("adult");
                            boolean isVisitor = data.optBoolean("visitor");
                            response.setUserId(userId);
                            response.setAppId(appId);
                            response.setChannelId(channelId);
                            response.setRealCheckStatus(realCheckStatus);
                            response.setAdult(isAdult);
                            response.setVisitor(isVisitor);

                            // Unlike realStatusQuery, a successful submission also marks the user
                            // verified, which loginRecordAntiAddiction checks before it shows the
                            // real-name form again.
                            UserInfo.setVerified(1);
                            UserInfo.setRealCheckStatus(response.getRealCheckStatus());
                            UserInfo.setAdult(response.isAdult() ? 1 : 0);

                            callback.onSuccess(response);
                        } else {
                            // A 200 reply with no data object still counts as a failure.
                            callback.onFailure(response);
                        }
                    } else {
                        callback.onFailure(response);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response);
                }
            }

            @Override
            public void onNetworkFailure(String info) {
                // -3 marks a transport failure so callers can tell it apart from server statuses.
                response.setStatus(-3);
                callback.onError(response);
            }
        });
    }

    /**
     * 防沉迷-上线认证
     */
    public void userOnline(final AntiAddictionCallback<OnlineResponse> callback) {
        // For this endpoint every outcome except a full success is reported as status -3, which
        // processRespStatusInLogin treats as "carry on with login".
        final OnlineResponse response = new OnlineResponse();
        // The body is an empty JSON object.
        HttpUtils.acAgentHttpPost("/admin/AntiAddiction/online", "{}", new HttpCallback() {
            @Override
            public void onNetworkSuccess(String json) {
                try {
                    JSONObject body = new JSONObject(json);
                    int status = body.optInt("status");
                    LogHelper.log("online status:" + status);
                    // The raw server status is stored first and is overwritten below on every
                    // path.
                    response.setStatus(status);
                    if (status == 200) {
                        JSONObject data = body.optJSONObject("data");
                        if (data != null) {
                            int appId = data.optInt("appId");

                            String userId = data.optString("userId");
                            int channelId = data.optInt("channelId");
                            String token = data.optString("token");
                            int ver = data.optInt("ver");
                            // optDouble yields NaN when a time field is missing.
                            double playedTime = data.optDouble("playedTime");
                            double leftTime = data.optDouble("leftTime");
                            boolean realName = data.optBoolean("realName");
                            boolean adult = data.optBoolean("adult");
                            int realCheckStatus = data.optInt("realCheckStatus");
                            boolean appAccessFlag = data.optBoolean("appAccessFlag");
                            int type = data.optInt("type");

                            response.setAppId(appId);

                            response.setUserId(userId);
                            response.setChannelId(channelId);
                            response.setToken(token);
                            response.setVer(ver);
                            response.setPlayedTime(playedTime);
                            response.setLeftTime(leftTime);
                            response.setRealCheckStatus(realCheckStatus);
                            response.setType(type);
                            response.setAppAccessFlag(appAccessFlag);

                            LogHelper.log("online type:" + type);
                            // realName and adult go only into UserInfo, not into the bean, so
                            // processRespStatusInLogin reads adulthood from UserInfo rather than
                            // from the response.
                            UserInfo.setVerified(realName ? 1 : 0);
                            UserInfo.setRealCheckStatus(realCheckStatus);
                            UserInfo.setAdult(adult ? 1 : 0);

                            // type 为0时按200处理，否则以 type 作为状态码
                            if (type == 0) {
                                // Example: server status 200 with type 0 gives bean status 200;
                                // type 140009 gives bean status 140009, which
                                // processRespStatusInLogin handles in its 140009/140010 branch.
                                response.setStatus(200);
                            } else {
                                response.setStatus(type);
                            }
                            callback.onSuccess(response);
                        } else {
                            // A missing data object, a non-200 server status and an unparseable
                            // body all end as -3, so a failed online check never blocks entry by
                            // itself.
                            response.setStatus(-3);
                            callback.onFailure(response);
                        }
                    } else {
                        response.setStatus(-3);
                        callback.onFailure(response);
                    }

                } catch (JSONException e) {
                    response.setStatus(-3);
                    callback.onFailure(response);
                }
            }

            @Override
            public void onNetworkFailure(String info) {
                response.setStatus(-3);
                // Only the network path sets a message; the -3 failures above keep whatever
                // message the bean already had.
                response.setMessage(NPConst.Message.NETWORK_ERROR);
                callback.onError(response);
            }
        });
    }


    /**
     * 防沉迷-查询实名状态
     */
    public void realStatusQuery(final AntiAddictionCallback<RealCheckResponse> callback) {
        // Same parsing as realnameAuth, minus the verified flag.
        final RealCheckResponse response = new RealCheckResponse();
        HttpUtils.acAgentHttpPost("/admin/AntiAddiction/realStatusQuery", "{}", new HttpCallback() {
            @Override
            public void onNetworkSuccess(String json) {
                try {
                    JSONObject body = new JSONObject(json);
                    int status = body.optInt("status");
                    String statusMsg = body.optString("message");
                    response.setStatus(status);
                    response.setMessage(statusMsg);
                    if (status == 200) {
                        JSONObject data = body.optJSONObject("data");
                        if (data != null) {
                            String userId = data.optString("userId");
                            int appId = data.optInt("appId");
                            int channelId = data.optInt("channelId");
                            int realCheckStatus = data.optInt("realCheckStatus");
                            boolean isAdult = data.optBoolean("adult");
                            boolean isVisitor = data.optBoolean("visitor");
                            response.setUserId(userId);
                            response.setAppId(appId);
                            response.setChannelId(channelId);
                            response.setRealCheckStatus(realCheckStatus);
                            response.setAdult(isAdult);
                            response.setVisitor(isVisitor);

                            // Only the real-check status and adult flag are refreshed; the
                            // verified flag is left as it was.
                            UserInfo.setRealCheckStatus(response.getRealCheckStatus());
                            UserInfo.setAdult(response.isAdult() ? 1 : 0);
                            callback.onSuccess(response);
                        } else {
                            // A 200 reply with no data object is reported as a failure carrying
                            // the server status and message.
                            callback.onFailure(response);
                        }
                    } else {
                        callback.onFailure(response);
                    }
                } catch (JSONException e) {
                    callback.onFailure(response);
                }
            }

            @Override
            public void onNetworkFailure(String info) {
                response.setStatus(-3);
                response.setMessage(NPConst.Message.NETWORK_ERROR);
                callback.onError(response);
            }
        });
    }


    /**
     * 发送心跳请求
     */
    public void heartbeat(final AntiAddictionCallback<HeartbeatResponse> callback) {
        Map<String, String> headers;
        headers = new HashMap<String, String>();
        // Reads the bean AntiAddictionCenter stored after a successful userOnline; before that it
        // is the empty bean made by its constructor or init, so the headers carry that bean's
        // defaults.
        OnlineResponse info = AntiAddictionCenter.instance().getOnlineBean();
        headers.put("userId", info.getUserId());
        headers.put("appId", String.valueOf(info.getAppId()));
        headers.put("channelId", String.valueOf(info.getChannelId()));
        // String.valueOf turns a null token into the text "null", while userId is put as it is.
        headers.put("token", String.valueOf(info.getToken()));

        // Full URL built from NPL_BASE_URL, with identity carried in headers rather than in the
        // body.
        String url = NPConst.NPL_BASE_URL + "AntiAddiction/heartBeat";
        final HeartbeatResponse response = new HeartbeatResponse();
        HttpUtils.httpPostAsync(url, headers, "{}", new HttpCallback() {
            @Override
            public void onNetworkSuccess(String json) {
                try {
                    JSONObject body = new JSONObject(json);
                    int status = body.optInt("status");
                    String statusMsg = body.optString("message");
                    response.setStatus(status);
                    response.setMessage(statusMsg);
                    if (status == 200) {
                        JSONObject data = body.optJSONObject("data");
                        if (data != null) {

                            String userId = data.optString("userId");
                            int appId = data.optInt("appId");
                            int channelId = data.optInt("channelId");
                            String token = data.optString("token");
                            double playedTime = data.optDouble("playedTime");
                            double leftTime = data.optDouble("leftTime");
                            boolean isRealName = data.optBoolean("realName");
                            // 字段缺失时默认为1
                            int realCheckStatus = data.optInt("realCheckStatus", 1);
                            boolean isAdult = data.optBoolean("adult");
                            boolean appAccessFlag = data.optBoolean("appAccessFlag");

                            response.setUserId(userId);
                            response.setAppId(appId);
                            response.setChannelId(channelId);
                            response.setToken(token);
                            response.setPlayedTime(playedTime);
                            response.setLeftTime(leftTime);
                            response.setAdult(isAdult);
                            // The returned token is stored only in this response; this method does
                            // not write it back into the online bean, so that is left to the
                            // callback.
                            response.setRealName(isRealName);
                            response.setAppAccessFlag(appAccessFlag);

                            response.setRealCheckStatus(realCheckStatus);
                            // Refreshed on every beat so that later login and payment decisions
                            // see the server's latest verdict.
                            UserInfo.setRealCheckStatus(response.getRealCheckStatus());
                            // 存储是否成年信息
                            UserInfo.setAdult(response.isAdult() ? 1 : 0);

                            callback.onSuccess(response);
                        } else {
                            callback.onFailure(response);
                        }

                    } else {
                        callback.onFailure(response);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response);
                }
            }

            @Override
            public void onNetworkFailure(String info) {
                // Unlike the other methods, no message is set on a network failure.
                response.setStatus(-3);
                callback.onError(response);
            }
        });
    }

    /**
     * 发送付费检查请求
     */
    public void payCheck(float amount, final AntiAddictionCallback<PayCheckResponse> callback) {
        Map<String, String> headers;
        headers = new HashMap<String, String>();
        // Same identity headers as heartbeat, taken from the stored online bean.
        OnlineResponse info = AntiAddictionCenter.instance().getOnlineBean();
        headers.put("userId", info.getUserId());
        headers.put("appId", String.valueOf(info.getAppId()));
        headers.put("channelId", String.valueOf(info.getChannelId()));
        headers.put("token", String.valueOf(info.getToken()));

        final PayCheckResponse response = new PayCheckResponse();
        // If building the body throws, no request is sent and the callback is never called.
        try {
            String url = NPConst.NPL_BASE_URL + "AntiAddiction/payCheck";
            JSONObject json = new JSONObject();
            // The float widens to double, so 6.0f is sent as 6.0 but 0.1f is sent as
            // 0.10000000149011612.
            json.put("payAmount", amount);
            HttpUtils.httpPostAsync(url, headers, json.toString(), new HttpCallback() {
                @Override
                public void onNetworkSuccess(String json) {
                    try {
                        JSONObject body = new JSONObject(json);
                        int status = body.optInt("status");
                        String statusMsg = body.optString("message");
                        response.setStatus(status);
                        response.setMessage(statusMsg);

                        // Unlike the other methods, data is parsed before the status check, so
                        // onFailure also receives age, amounts and flags when the server refuses
                        // the payment.
                        JSONObject data = body.optJSONObject("data");
                        if (data != null) {
                            int age = data.optInt("age");
                            double paidAmount = data.optDouble("paidAmount");
                            double monthCanPayAmount = data.optDouble("monthCanPayAmount");
                            boolean isVisitor = data.optBoolean("visitor");
                            // appAccessFlag defaults to true when absent, while the other booleans
                            // default to false.
                            boolean appAccessFlag = data.optBoolean("appAccessFlag", true);
                            int realCheckStatus = data.optInt("realCheckStatus");

                            response.setAge(age);
                            response.setPaidAmount(paidAmount);
                            response.setMonthCanPayAmount(monthCanPayAmount);
                            response.setVisitor(isVisitor);
                            response.setRealCheckStatus(realCheckStatus);
                            response.setAppAccessFlag(appAccessFlag);
                        }

                        if (status == 200) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFailure(response);
                        }
                    } catch (JSONException e) {
                        callback.onFailure(response);
                    }
                }

                @Override
                public void onNetworkFailure(String info) {
                    // The bean goes to onError untouched, with no status or message set.
                    callback.onError(response);
                }
            });
        } catch (Exception e) {

        }
    }
}
