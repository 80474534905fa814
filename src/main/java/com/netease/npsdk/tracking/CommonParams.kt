/*
 * Holds the shared event fields as mutable, process-wide properties and builds a fresh JSON object
 * from them on demand.
 */
package com.netease.npsdk.tracking

import org.json.JSONObject

/**
 * The parameters every tracked event carries: the app and channel ids and SDK version set by
 * TrackingUtils.init, and the logged-in user's openid and usertag set by TrackingUtils.login
 * (0 and "" when nobody is logged in).
 */
object CommonParams {
    var appid: Long = 0L
    var subChannel: Long = 0L
    var npVer: String = ""
    var openid: Long = 0L
    var usertag: String = ""

    /**
     * A new JSONObject on each read, so an event's own values never reach another event.
     */
    val json: JSONObject
        get() {
            // The keys are the names events use, such as sub_channel for subChannel and np_ver for
            // npVer. Values are read at the moment of the call.
            val json = JSONObject()
            json.put("appid", appid)
            json.put("sub_channel", subChannel)
            json.put("np_ver", npVer)
            json.put("openid", openid)
            json.put("usertag", usertag)
            return json
        }
}
