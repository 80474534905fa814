/*
 * Sends tracking events to DTSDK, with the CommonParams JSON attached as event properties. Call
 * init first: it fills CommonParams with the app id, sub-channel and version, sets the server
 * environment to FORMAL, and then initializes DTSDK. login and logout set or clear the user id and
 * tag in CommonParams, so events sent between them carry the current user. The login helpers turn
 * LoginConst types into Events and add a new_user flag before calling track.
 */
package com.netease.npsdk.tracking

import android.app.Application
import android.os.Bundle

import com.netease.datatracking.DTSDK
import com.netease.datatracking.network.Environment
import com.netease.npsdk.base.LoginConst
import com.netease.npsdk.base.NPEnvironment
import com.netease.npsdk.usercenter.info.UserInfo
import com.netease.npsdk.utils.LogHelper

class TrackingUtils {
    companion object {
        val TAG = "DataTracking"

        /**
         * H5 事件触发上报接口
         */
        @JvmStatic
        fun trackWeb(eventCode: String) {
            LogHelper.log(TAG, "name=>$eventCode")
            // Takes a raw event code rather than an Events value, so H5 pages can report codes
            // that are not listed in Events. The result of trackEvent is dropped.
            DTSDK.getInstance().trackEvent(eventCode, CommonParams.json)
        }

        /**
         * 事件触发上报接口
         */
        @JvmStatic
        fun track(event: Events): String {
            val name = event.code
            LogHelper.log(TAG, "name=>$name  desc=>${event.desc}")
            // Returns the value that DTSDK.trackEvent gives back for this event.
            return DTSDK.getInstance().trackEvent(name, CommonParams.json)
        }

        @JvmStatic
        fun track(event: Events, bundle: Bundle): String {
            val name = event.code
            LogHelper.log(TAG, "name=>$name  desc=>${event.desc}")
            val json = CommonParams.json
            // Each Bundle entry is put into the JSON under its own key. Null values are skipped,
            // so a key that holds null is not sent.
            for (key in bundle.keySet()) {
                val value = bundle.get(key)
                if (value != null) {
                    LogHelper.log(TAG, "$key,$value")
                    json.put(key, value)
                }
            }
            return DTSDK.getInstance().trackEvent(name, json)
        }

        @JvmStatic
        fun init(application: Application, appid: Long, channel: Long, ver: String) {
            CommonParams.appid = appid
            CommonParams.subChannel = channel
            CommonParams.npVer = ver
            // The environment is set before initSDK runs, and it is always FORMAL.
            Environment.getInstance().setServerEnv(Environment.ServerEnv.FORMAL)
            DTSDK.getInstance().initSDK(application)
        }

        @JvmStatic
        fun serverEnv(env: NPEnvironment.ServerEnv) {
        }

        @JvmStatic
        fun login() {
            CommonParams.openid = UserInfo.getUserId()
            CommonParams.usertag = UserInfo.getUserTag()
        }

        @JvmStatic
        fun logout() {
            // 0L and the empty string are the signed-out values that later events carry.
            CommonParams.openid = 0L
            CommonParams.usertag = ""
        }

        @JvmStatic
        fun trackLoginTrue(loginType: Int) {
            // Only the six listed login types send a success event. Any other value sends nothing.
            when (loginType) {
                LoginConst.LOGIN_TYPE_PHONE_SMS -> {
                    trackLoginModule(Events.login_phonesms_true)
                }
                LoginConst.LOGIN_TYPE_PHONE_PSWD -> {
                    trackLoginModule(Events.login_phonepassword_true)
                }
                LoginConst.LOGIN_TYPE_EMAIL_PSWD -> {
                    trackLoginModule(Events.login_mail_true)
                }
                LoginConst.LOGIN_TYPE_VISITOR -> {
                    trackLoginModule(Events.login_visitor_true)
                }
                LoginConst.LOGIN_TYPE_WX -> {
                    trackLoginModule(Events.login_wechat_true)
                }
                LoginConst.LOGIN_TYPE_ONEKEY -> {
                    trackLoginModule(Events.login_quick_true)
                }
            }
        }

        @JvmStatic
        fun trackLoginClick(loginType: Int) {
            // Only visitor and WeChat clicks are reported. Other login types send nothing.
            when (loginType) {
                LoginConst.LOGIN_TYPE_VISITOR -> {
                    trackLoginModule(Events.login_visitor)
                }
                LoginConst.LOGIN_TYPE_WX -> {
                    trackLoginModule(Events.login_wechat)
                }
            }
        }

        @JvmStatic
        fun trackLoginModule(event: Events) {
            val bundle = Bundle()
            // new_user is read from UserInfo when the event is sent, so it reflects the user at
            // that moment.
            bundle.putInt("new_user", UserInfo.getIsNewUser())
            track(event, bundle)
        }

        @JvmStatic
        fun trackLoginModule(event: Events, loginType: Int) {
            val bundle = Bundle()
            bundle.putInt("new_user", UserInfo.getIsNewUser())
            // Works like the overload above, but also records the numeric login type.
            bundle.putInt("login_type", loginType)
            track(event, bundle)
        }
    }
}
