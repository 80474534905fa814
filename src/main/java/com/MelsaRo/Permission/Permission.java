/*
 * Handles Android runtime permissions for Unity. ProcessRequest dispatches on "action": "check"
 * reports whether every comma-separated name in "permissions" is already granted, "request" asks
 * the system for the missing ones only, "force" asks for all listed ones, and "setting" opens the
 * app's settings page. Replies go through SendToUnity as a map with a single "result" of
 * "granted", "requesting", "request_fail" or "setting". For the asking paths the message id
 * doubles as the Android request code, so the reply arrives later from the result handler
 * registered in Regist. Below Android M every path except "setting" replies "granted" at once.
 */
package com.MelsaRo.Permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xd.app.XDEvent;
import xd.event.EventDelegate;
import xd.event.EventManager;
import xd.sdk.MapInput;
import xd.tool.Debug;
import xd.unity.UnityHandle;

public class Permission extends UnityHandle {

    @Override
    public void Regist(EventManager<XDEvent> mngr) {

        // The handler reads args[1] as the request code, which is the msgid passed to
        // requestPermissions, args[2] as the permission names and args[3] as the matching grant
        // results.
        mngr.RegistEvent(XDEvent.ActivityRequestPermissionsResult,
                new EventDelegate() {
                    @Override
                    public void OnEvent(Object[] args) {
                        List<String> plist = new ArrayList<String>();

                        Activity activity = UnityPlayer.currentActivity;

                        int msgid = (int)args[1];
                        String[] permissions = (String[])args[2];
                        int[] grantResults = (int[])args[3];

                        boolean need_setting = false;

                        // Each denied permission is sorted in one of two ways. Where the system
                        // would still show a rationale, the user can be asked again, so it goes
                        // into plist. Where it would not, the dialog will not appear again and
                        // need_setting is raised, since only the settings page can grant it.
                        if(grantResults.length>0) {
                            for (int i = 0; i < grantResults.length; i++) {
                                if(grantResults[i]!= PackageManager.PERMISSION_GRANTED) {
                                    boolean showRationale = shouldShowRequestPermissionRationale(activity, permissions[i]);
                                    if(!showRationale)
                                        need_setting = true;
                                    else
                                        plist.add(permissions[i]);
                                }
                                // This log line asks for the rationale a second time; it only
                                // reports and changes no state.
                                Debug.Log("ActivityRequestPermissionsResult" + permissions[i] +",Result="+grantResults[i]+
                                        "   Den=" + shouldShowRequestPermissionRationale(activity, permissions[i])
                                + "   , GoSetting="+need_setting
                                );
                            }
                        }

                        Map dic = new HashMap();
                        // Any re-askable denial wins: CAMERA denied with a rationale plus LOCATION
                        // denied without one gives plist size 1 and "requesting" even though
                        // need_setting is true. With no re-askable denials the reply is
                        // "request_fail" if need_setting is set, otherwise "granted", which also
                        // covers an empty result array.
                        String result = "requesting";


                        if (plist.size() == 0) {
                            if(need_setting)
                                result = "request_fail";
                            else
                                result =  "granted";
                        }

                        dic.put("result",result);

                        SendToUnity(msgid,dic);

                    }
                }
        );


    }


    /**
     * Before Android M permissions are granted at install, so there is never a rationale to show.
     */
    private static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0才用动态权限
            return activity.shouldShowRequestPermissionRationale(permission);
        }else
            return false;
    }

    private static boolean RunOnAndroidMOrGreater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void ProcessRequest(int id, Map inputs) {
        String action = (String)MapInput.GetData(inputs,"action");
        Debug.Log("Check ProcessRequest=" + action);
        // A null action throws NullPointerException, and an unknown action sends no reply for that
        // id.
        if(action.equals("check")){
            this.ProcessCheck(id,inputs);
        }
        else if (action.equals("request")){
            this.ProcessPermission(id,inputs);
        }
        else if(action.equals("setting")) {
            this.ProcessSetting(id);
        }
        else if(action.equals("force")) {
            this.ProcessForcePermission(id,inputs);
        }
    }

    /**
     * Unlike "request", every listed permission is asked for, including ones already granted.
     */
    private void ProcessForcePermission(int msgid,Map inputs)
    {
        if (!RunOnAndroidMOrGreater()){//6.0才用动态权限
            Map dic = new HashMap();
            dic.put("result", "granted");
            SendToUnity(msgid, dic);
            return;
        }
        Activity activity = UnityPlayer.currentActivity;
        String permissionstr = (String)MapInput.GetData(inputs,"permissions");
        // String.split drops trailing empty strings, so ",," gives zero entries and an immediate
        // "granted", while "" gives one empty entry that is still requested.
        String[] neededPermissions = permissionstr.split(",");

        if (neededPermissions.length == 0) {
            Map dic = new HashMap();
            dic.put("result", "granted");
            SendToUnity(msgid, dic);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No reply is sent here; it comes from the Regist handler once the system delivers the
            // result for request code msgid.
            activity.requestPermissions(neededPermissions, msgid);
        }
    }

    /**
     * The reply "setting" is sent right after the settings screen is started, without waiting for
     * the user, so a later "check" is needed to learn the outcome.
     */
    private void ProcessSetting(int msgid)
    {
        Activity activity = com.unity3d.player.UnityPlayer.currentActivity;
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<app package>" URI so the settings screen opens on this app's details
        // page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
        Map dic = new HashMap();
        dic.put("result", "setting");
        SendToUnity(msgid, dic);
    }

    private void ProcessPermission(int msgid,Map inputs)
    {

        if (!RunOnAndroidMOrGreater()){//6.0才用动态权限
            Map dic = new HashMap();
            dic.put("result", "granted");
            SendToUnity(msgid, dic);
            return;
        }

        Activity activity = com.unity3d.player.UnityPlayer.currentActivity;

        // Only missing permissions are requested, so ones already granted never appear in the
        // result handler's arrays.
        String[] plist = CheckPermission(inputs,activity);
        if(plist.length==0){
            Map dic = new HashMap();
            dic.put("result", "granted");
            SendToUnity(msgid, dic);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(plist, msgid);
        }

    }

    /**
     * Returns the listed permissions that are not granted, keeping their order and any repeats:
     * "a,b,a" with only a missing gives ["a","a"]. A null "permissions" entry throws
     * NullPointerException at split.
     */
    public String[] CheckPermission(Map inputs,Activity activity)
    {
        List<String> plist = new ArrayList<String>();
        String permissionstr = (String)MapInput.GetData(inputs,"permissions");
        String[] neededPermissions = permissionstr.split(",");
        for(int i=0;i<neededPermissions.length;i++) {

            if (checkSelfPermission(activity, neededPermissions[i]) != PackageManager.PERMISSION_GRANTED)
                plist.add(neededPermissions[i]);
            Debug.Log("Check Permission" + neededPermissions[i] + ",Result="+ checkSelfPermission(activity, neededPermissions[i])+
                    "   Den=" + shouldShowRequestPermissionRationale(activity, neededPermissions[i]));
        }

        String[] nlist = new String[plist.size()];
        for(int i=0;i<nlist.length;i++)
            nlist[i] = plist.get(i);

        return nlist;
    }

    /**
     * Only reads current state and never prompts, so "requesting" here means at least one listed
     * permission is not yet granted.
     */
    private void ProcessCheck(int msgid, Map inputs)
    {
        if (!RunOnAndroidMOrGreater()){//6.0才用动态权限
            Map dic = new HashMap();
            dic.put("result", "granted");
            SendToUnity(msgid, dic);
            return;
        }

        Activity activity = com.unity3d.player.UnityPlayer.currentActivity;

        String[] plist = CheckPermission(inputs,activity);

        String result = "requesting";
        if(plist.length==0){
            result = "granted";

        }
        Map dic = new HashMap();
        dic.put("result",result);
        SendToUnity(msgid,dic);
    }

    /**
     * Checks against this process's own pid and uid through Context.checkPermission, rejecting a
     * null name before the platform call.
     */
    private static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    @Override
    public String GetReceiver() {
        return "Permission";
    }
}
