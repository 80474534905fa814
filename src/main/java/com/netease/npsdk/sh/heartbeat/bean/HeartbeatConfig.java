/*
 * A status blocks unless it is on a short allow list, so any new or unknown status blocks by
 * default.
 */
package com.netease.npsdk.sh.heartbeat.bean;

/**
 * Which anti-addiction statuses keep a user out of the game. 200 lets play go on, and so does -3
 * (the server was not reached; LoginCommon then goes on with the login). The pay-limit statuses
 * of a pay check (140013..140017, 2000816, 2001618) limit paying, not playing. Every other status
 * is a refusal by the anti-addiction server and blocks play: the known ones are 140009 and 140010
 * (a minor outside the allowed hours or out of play time) and 140029 and 140031 (login refused);
 * a status the client has no screen for blocks as well, as NePayTipsFragment refuses a payment
 * on a status it does not know.
 */
public class HeartbeatConfig {

    /**
     * Private: only the static check is meant to be used.
     */
    private HeartbeatConfig() {
    }

    public static boolean isBlockingStatus(int status) {
        switch (status) {
            // Example: 140009 falls through to default and returns true (blocks); 140015 and -3
            // match these cases and return false.
            case 200:
            case -3:
            case 140013:
            case 140014:
            case 140015:
            case 140016:
            case 140017:
            case 2000816:
            case 2001618:
                return false;
            default:
                return true;
        }
    }
}
