/*
 * Forwards the SDK's tracking hooks to the Tracking library. onCreate registers a deep-link
 * listener, fills InitParameters, and initializes the library, so it has to run before the other
 * hooks report anything. The register, login, order, purchase and event hooks each call the parent
 * implementation first, then the matching Tracking setter. onDestroy exits the library. Event
 * extras arrive as JSON and are flattened into a string map before sending.
 */
package com.netease.npsdk.tracker.reyun;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.tracker.BaseTracker;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;
import com.reyun.tracking.utils.IDeepLinkListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReyunTracker extends BaseTracker {
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        Log.i("NPSDK", "ReyunTracker.onCreate");

        //设置跳转功能监听接口
        Tracking.setDeepLinkListener(new IDeepLinkListener() {
            @Override
            public void onComplete(boolean isSuccess, String dpUrl, String dpPath) {
                Log.i("NPSDK", "isSuccess：" + isSuccess + ",dpUrl：" + dpUrl + ", dpPath：" + dpPath);
            }
        });
        // 初始化Tracking SDK的参数对象实例
        InitParameters trackingInitParameters = new InitParameters();
        /**
         * 设置appKey
         */
        trackingInitParameters.appKey = ToolUtils.getChannelKey(activity);
        /**
         * 设置channelId：用来区别该包来源渠道
         */
        trackingInitParameters.channelId = ToolUtils.getChannelId(activity);

        /**
         * 数字证书，配置文件位于assets文件内
         * 格式：${packageName}.cert.pem
         */
        trackingInitParameters.assetFileName = activity.getPackageName() + ".cert.pem";
        trackingInitParameters.oaidLibraryString = "nllvm1623827671";
        // SDK的初始化方法
        Tracking.initWithKeyAndChannelId((Application) activity.getApplicationContext(), trackingInitParameters);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the Tracking session after the parent's teardown.
        Tracking.exitSdk();
    }

    @Override
    public void trackRegister(String registerType, String account) {
        super.trackRegister(registerType, account);
        Log.i("NPSDK", "ReyunTracker.trackRegister");
        // Only the account reaches the library; registerType goes to the parent alone.
        Tracking.setRegisterWithAccountID(account);
    }

    @Override
    public void trackLogin(String account) {
        super.trackLogin(account);
        Log.i("NPSDK", "ReyunTracker.trackLogin");
        Tracking.setLoginSuccessBusiness(account);
    }

    @Override
    public void trackCreateOrder(String transactionId, String currency, float amount, Map<String, String> parameters) {
        super.trackCreateOrder(transactionId, currency, amount, parameters);
        Log.i("NPSDK", "ReyunTracker.trackCreateOrder");
        // The parameters map goes to the parent only; the library receives just the transaction
        // id, currency and amount.
        Tracking.setOrder(transactionId, currency, amount);
    }

    @Override
    public void trackPurchase(String transactionId, String payType, String currency, float amount, Map<String, String> parameters) {
        super.trackPurchase(transactionId, payType, currency, amount, parameters);
        Log.i("NPSDK", "ReyunTracker.trackPurchase");
        // Unlike the order call, payType is also forwarded, while parameters again stay with the
        // parent.
        Tracking.setPayment(transactionId, payType, currency, amount);
    }

    @Override
    public void trackEvent(String eventName, JSONObject extra) {
        super.trackEvent(eventName, extra);

        // A null extra sends the bare event name with no attributes.
        if (extra == null) {
            Tracking.setEvent(eventName);
            Log.i("NPSDK", "ReyunTracker.trackEvent=" + eventName + ",extra is null");
        } else {
            Log.i("NPSDK", "ReyunTracker.trackEvent" + eventName);
            // Each key is copied with getString, so {"a":"x","b":"y"} becomes a->x and b->y. A key
            // that throws JSONException is printed and left out, and the remaining keys are still
            // sent.
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keySetItor = extra.keys();
            while (keySetItor.hasNext()) {
                String key = keySetItor.next();
                try {
                    String value = extra.getString(key);
                    map.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Tracking.setEvent(eventName, map);
        }
    }
}
