package xd.unity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import xd.app.XDEvent;
import xd.event.EventManager;

/**
 * Stand-in for the Unity bridge's base class of a plug-in. The host registers each plug-in's
 * events through Regist, hands it the game's requests through ProcessRequest, and a reply goes
 * back to the game object named by GetReceiver.
 */
public abstract class UnityHandle {

    /** The game-side method that receives every reply. */
    public static final String REPLY_METHOD = "OnResponse";

    public abstract void Regist(EventManager<XDEvent> mngr);

    public abstract void ProcessRequest(int msgid, Map inputs);

    public abstract String GetReceiver();

    /**
     * Sends the reply map, with its "msgid", to the game as JSON.
     */
    public void SendToUnity(int msgid, Map dic) {
        Map reply = new HashMap(dic);
        reply.put("msgid", msgid);
        UnityPlayer.UnitySendMessage(GetReceiver(), REPLY_METHOD, new JSONObject(reply).toString());
    }
}
