/*
 * Opens the customer-service web page and reads or stores the per-user flag for authorizing user
 * info to third parties, but only for a logged-in user; otherwise it shows a not-logged-in toast.
 * The role id and game version passed to showCustomerServicePage stay on the singleton, and the
 * getters return them afterwards. getDeviceType builds its string from DeviceInfo.
 */
package com.netease.npsdk.customerservice;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.netease.npsdk.base.DeviceInfo;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.file.SPManager;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * 功能：客服
 */
public class NPCustomerService {
    /**
     * Declared volatile so the double-checked locking in instance() never hands out a partly built
     * object.
     */
    private volatile static NPCustomerService instance;

    public static NPCustomerService instance() {
        if (instance == null) {
            synchronized (NPCustomerService.class) {
                if (instance == null) {
                    instance = new NPCustomerService();
                }
            }
        }
        return instance;
    }

    private String gameRoleId = ""; // 角色id
    private String gameVersion = ""; // 游戏版本号。

    /**
     * 显示客服服务页面
     *
     * @param activity
     * @param gameRoleId 角色Id
     * @param gameVersion 游戏版本号。
     */
    public void showCustomerServicePage(Activity activity, String gameRoleId, String gameVersion){
        // Role id and version are stored only when the user is logged in, so after a refused call
        // the getters still return the earlier values.
        if(IUtils.getLoginFlag()){
            this.gameRoleId = gameRoleId;
            this.gameVersion = gameVersion;
            Intent intent = new Intent(activity, NeWebViewActivity.class);
            intent.putExtra("url", NPConst.CUSTOMER_SERVICE_URL);
            // The result comes back to the calling activity's onActivityResult with request code
            // 0.
            intent.putExtra("customerService", 1);
            activity.startActivityForResult(intent, 0);
        }else{
            Toast.makeText(activity, ResourceUtils.getString(activity,"toastmsg_user_notlogin"), Toast.LENGTH_SHORT).show();
        }
    }

    public String getGameRoleId(){
        return gameRoleId;
    }

    public String getGameVersion(){
        return gameVersion;
    }

    /**
     * 设置是否已经同意将用户信息授权第三方
     *
     * @param flag 同意状态
     */
    public void setAgreementFlag(Activity activity, int flag){
        if(IUtils.getLoginFlag()) {
            SPManager.setThirdPartyAgreementState(activity, UserInfo.getUserTag(), flag);
        }else{
            Toast.makeText(activity, ResourceUtils.getString(activity,"toastmsg_user_notlogin"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取是否同意将用户信息授权第三方
     */
    public int getAgreementFlag(Activity activity){
        if(IUtils.getLoginFlag()) {
            return SPManager.getThirdPartyAgreementState(activity, UserInfo.getUserTag());
        }
        // A logged-out caller gets 0 whatever value is stored.
        return 0;
    }

    /**
     * Example: manufacturer Acme, brand acme and model X1 give "Acme acme X1"; before
     * DeviceInfo.init() the result is three spaces.
     */
    public String getDeviceType(){
        return DeviceInfo.getManufacturer() + " " + DeviceInfo.getBrand() + " " + DeviceInfo.getModel();
    }
}
