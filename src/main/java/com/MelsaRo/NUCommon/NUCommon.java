/*
 * Forwards requests from the Unity side to the NEOnlineHelper SDK. ProcessRequest reads the
 * "event" entry of the input map and takes one of two paths. Either it passes a single "value"
 * string to NEOnlineHelper.setData under the same key, or it packs a role id and game version into
 * JSON and passes them to NEOnlineHelper.callCommonApi. The Android context is fetched from
 * GlobalManager's current activity on every call, and Regist subscribes to no events.
 */
package com.MelsaRo.NUCommon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.netease.nusdk.helper.NECommonApiListener;
import com.netease.nusdk.helper.NEOnlineHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xd.app.GlobalManager;
import xd.app.XDEvent;
import xd.event.EventManager;
import xd.sdk.MapInput;
import xd.unity.UnityHandle;

@SuppressLint("LongLogTag")
public class NUCommon extends UnityHandle {

    private static Context getContext() {
        return GlobalManager.GetActivity();
    }

    @Override
    public void Regist(EventManager<XDEvent> mngr) {}

    @Override
    public void ProcessRequest(int msgid, Map inputs) {
        String event = (String)MapInput.GetData(inputs, "event");
        // A null event makes this String switch throw NullPointerException, and an event that
        // matches no case does nothing and sends no reply.
        switch (event){
            // The three submit cases differ only in the key, which is the event name itself, so
            // "submitLogin" with value "x" becomes setData(ctx, "submitLogin", "x").
            case "submitEvent":{
                String eventValue = (String)MapInput.GetData(inputs, "value");
                Log.d("ProcessRequest", event + "_" + eventValue);
                NEOnlineHelper.setData(getContext(), "submitEvent", eventValue);
                break;
            }
            case "submitReg":{
                String eventValue = (String)MapInput.GetData(inputs, "value");
                Log.d("ProcessRequest", event + "_" + eventValue);
                NEOnlineHelper.setData(getContext(), "submitReg", eventValue);
                break;
            }
            case "submitLogin":{
                String eventValue = (String)MapInput.GetData(inputs, "value");
                Log.d("ProcessRequest", event + "_" + eventValue);
                NEOnlineHelper.setData(getContext(), "submitLogin", eventValue);
                break;
            }
            case "callCommonApi":{
                String apiName = (String)MapInput.GetData(inputs, "apiName");
                String gameRoleId = (String)MapInput.GetData(inputs, "gameRoleId");
                String gameVersion = (String)MapInput.GetData(inputs, "gameVersion");
                // JSONObject.put drops the key when the value is null, so gameRoleId "1001" with a
                // null version yields {"gameRoleId":"1001"}. The two puts are guarded separately,
                // so one failing still lets the other key be added.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("gameRoleId", gameRoleId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    jsonObject.put("gameVersion", gameVersion);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("ProcessRequest", event + "_" + apiName + "_" + jsonObject.toString());
                // The listener body is empty, so the response code and result are discarded and
                // nothing is reported back to Unity for this call.
                NEOnlineHelper.callCommonApi(getContext(), apiName, jsonObject.toString(), new NECommonApiListener() {
                    @Override
                    public void onResponse(int code, String apiName, String result) {
                    }
                });
                break;
            }
        }
    }

    @Override
    public String GetReceiver() {
        return "NUCommon";
    }
}
