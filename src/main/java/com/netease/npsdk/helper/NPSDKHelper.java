/*
 * Gives the game one static entry point to the SDK, and nearly every method forwards to the
 * NPSdkImpl singleton. Login and payment calls first store their listener in NPUserCenter or
 * NPPayCenter, so later callbacks can fetch it through getLoginListener or getPayListener. The
 * expected order is initThirdParty with any Context in the main process, then init with the
 * Activity, then login, and only after that payment, role and tracking calls. The host Activity
 * forwards its onResume, onPause, onStop and onDestroy to the matching methods here.
 */
package com.netease.npsdk.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NeActivityLifecycleCallbacks;
import com.netease.npsdk.pay.NPPayCenter;
import com.netease.npsdk.pay.NPPayListener;
import com.netease.npsdk.sh.heartbeat.AntiAddictionCenter;
import com.netease.npsdk.sh.login.OneKeyManager;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.tracking.TrackingUtils;
import com.netease.npsdk.usercenter.NPBindAccountListener;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.NPRoleInfo;
import com.netease.npsdk.usercenter.NPSubmitRoleListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.Map;

import org.json.JSONObject;

/*
 * SDK对外提供 接口工具类
 */
public class NPSDKHelper {

	/**
	 * SDK初始化
	 * @param activity
	 */
	public static void init(Activity activity) {
		// The language is stored in NPConst.LANG before NPSdkImpl.init runs, so code reached
		// during initialisation reads the current device language.
		NPConst.LANG = ToolUtils.getLanguage(activity);
		LogHelper.log("lg:"+ToolUtils.getLanguage(activity));
		// NPSdkImpl.init casts its context to Activity for the tracker, which is why this entry
		// point takes an Activity rather than a Context.
		NPSdkImpl.instance().init(activity);
		// OneKeyManager is set up after the core init; NPSdkImpl.logout later clears it through
		// OneKeyManager.getInstance().clear().
		OneKeyManager.init(activity);
	}

	/**
	 * 账户绑定
	 * @param activity
	 * @param listener
	 */
	public static void bindAccount(Activity activity, NPBindAccountListener listener) {
		NPSdkImpl.instance().bindAccount(activity, listener);
	}

	/**
	 * 在主进程中初始化统计并注册Activity生命周期回调
	 */
	public static void initThirdParty(Context context) {
		// Any Context may be passed, because the Application is taken from getApplicationContext;
		// registering lifecycle callbacks needs the Application.
		Application application = (Application) context.getApplicationContext();
		// In any process other than the main one, nothing is initialised here: no IUtils, no
		// tracking and no lifecycle callbacks. Each call made in the main process registers one
		// more NeActivityLifecycleCallbacks instance.
		if(ToolUtils.isMainProcess(context)) {
			// IUtils must be initialised first, because the next statement reads getMiddleAppid
			// and getMiddleChannelId from it.
			IUtils.init(context);
			TrackingUtils.init(application, IUtils.getMiddleAppid(),
					IUtils.getMiddleChannelId(), NPConst.NPSDK_VERSION);
			application.registerActivityLifecycleCallbacks(new NeActivityLifecycleCallbacks());
		}
	}

	/**
	 * 登陆，未初始化成功时先初始化再登陆
	 * @param activity Activity
	 * @param loginListener
	 */
	public static void login(Activity activity, NPLoginListener loginListener) {
		// The listener is stored before the branch, so both paths, and any later getLoginListener
		// call, see the same listener even while init has not yet succeeded.
		NPUserCenter.instance().setLoginListener(loginListener);
		// While NPConst.INIT_SUCCESS is false, initWithLogin runs initialisation and login in one
		// step, so the game may call login without waiting for init to finish.
		if(!NPConst.INIT_SUCCESS) {
			NPSdkImpl.instance().initWithLogin(activity, loginListener);
		} else {
			NPSdkImpl.instance().login(activity, loginListener);
		}
	}

	/**
	 * 获取登录监听器
	 */
	 public static NPLoginListener getLoginListener() {
		 return NPUserCenter.instance().getLoginListener();
	 }

	/**
	 * 获取支付监听器
	 */
	 public static NPPayListener getPayListener() { return NPPayCenter.instance().getPayListener();}

	/**
	 * 注销
	 * @param activity
	 */
	 public static void logout(Activity activity) {
	 	NPSdkImpl.instance().logout(activity);
	 }

	 /**
	  * 切换账户
	  * @param activity
	  */
	 public static void switchAccount(Activity activity) {
	 	NPSdkImpl.instance().switchAccount(activity);
	 }

	 /**
	  * 初始化客服消息
	  * @param activity
	  * @param gameRoleId 游戏角色ID
	  * @param gameVersion 游戏客户端版本
	  */
	 public static void customerService(Activity activity, String gameRoleId, String gameVersion) {
	 	NPSdkImpl.instance().customerService(activity, gameRoleId, gameVersion);
	 }

	/**
	 * 打开调试模式 debug相关
	 * @param debug 开关
	 */
	public static void setDebugMode(boolean debug) {
		LogHelper.setDebug(debug);
	}

	/**
	 * 个人中心
	 * @param activity
	 */
	public static void enterUserCenter(Activity activity) {
		NPSdkImpl.instance().enterUserCenter(activity);
	}

	/**
	 * 调用onStop事件
	 * @param activity
	 */
	public static void onStop(Activity activity) {
		NPSdkImpl.instance().onStop(activity);
	}

	/**
	 * 调用onResume事件
	 * @param activity
	 */
	public static void onResume(Activity activity) {
		NPSdkImpl.instance().onResume(activity);
	}

	/**
	 * 调用onPause事件
	 * @param activity
	 */

	public static void onPause(Activity activity) {
		NPSdkImpl.instance().onPause(activity);
	}

	/**
	 * 调用onDestroy事件
	 * @param activity
	 */
	public static void onDestroy(Activity activity) {
		NPSdkImpl.instance().onDestroy(activity);
	}

	/**
	 * 退出，并停止防沉迷心跳服务
	 * @param activity
	 */
	public static void exit(Activity activity) {
		// The anti-addiction heartbeat is stopped before the exit is delegated, so the heartbeat
		// is stopped on this path however NPSdkImpl.exit goes on.
		AntiAddictionCenter.instance().stopHeartbeatService();
		NPSdkImpl.instance().exit(activity);
	}

	/**
	 * 显示悬浮球
	 * @param activity
	 */
	public static void showFloatView(Activity activity) {
		NPSdkImpl.instance().showFloatView(activity);
	}

	/**
	 * 隐藏悬浮球
	 * @param activity
	 */

	public static void hideFloatView(Activity activity) {
		NPSdkImpl.instance().hideFloatView(activity);
	}

	/**
	 * 充值货币
	 * @param activity
	 * @param orderid 支付参数 订单id
	 * @param rechargeListener
	 */
	public static void rechargeCurrency(Activity activity, String orderid, NPPayListener rechargeListener) {
		// The listener is stored even if the user is not logged in; in that case NPSdkImpl only
		// shows a toast, and this listener is never called.
		NPPayCenter.instance().setPayListener(rechargeListener);
		NPSdkImpl.instance().rechargeCurrency(activity, orderid, rechargeListener);
	}

	/**
	 * 充值钱包
	 * @param activity
	 * @param orderid 支付参数 订单id
	 * @param rechargeListener
	 */
	public static void rechargeWallet(Activity activity, String orderid, NPPayListener rechargeListener) {
		NPPayCenter.instance().setPayListener(rechargeListener);
		NPSdkImpl.instance().rechargeWallet(activity, orderid, rechargeListener);

	}

	/**
	 * 支付
	 * @param activity
	 * @param payInfo 支付参数 {@link com.netease.npsdk.helper.NPPayInfo}
	 * @param listener 支付返回参数
	 */
	public static void pay(Activity activity, NPPayInfo payInfo, NPPayListener listener) {
		// NPPayCenter must hold this listener before the call, because NPSdkImpl's pay broadcast
		// receiver reads it back with getPayListener when it resumes a payment.
		NPPayCenter.instance().setPayListener(listener);
		NPSdkImpl.instance().pay(activity, payInfo, listener);

	}

	/**
	 * 是否可以支付
	 * @return 是否可以支付
	 */
	public static boolean canPurchase() {
		return NPSdkImpl.instance().canPurchase();
	}

	/**
	 * 提交角色信息
	 * @param activity
	 * @param roleInfo 角色参数
	 * @param callback 提交回调
	 */
	public static void submitRoleInfo(Activity activity, NPRoleInfo roleInfo, NPSubmitRoleListener callback) {
		NPSdkImpl.instance().submitRoleInfo(activity, roleInfo, callback);
	}

	/**
	 * 实名制认证
	 * @param realName 姓名
	 * @param mobileNumber 手机号
	 * @param realNameCode 身份证号
	 * @param listener
	 */

	public static void realNameRegister(Activity activity, String realName, String mobileNumber, String realNameCode, NPRealNameRegListener listener) {
		NPSdkImpl.instance().realNameRegister(activity, realName, mobileNumber ,realNameCode ,listener);
	}

	/**
	 * 主动兑检查防沉迷信息
	 */
	public static void antiAddictionQuery(Activity activity, NPInfoListener infoListener) {
		NPSdkImpl.instance().antiAddictionQuery(activity, infoListener);
	}


	/**
	 * 大礼包验证接口，结果通过infoListener返回
	 */
	public static void checkGiftCode(Activity activity, String code, NPInfoListener infoListener) {
		NPSdkImpl.instance().checkGiftCode(activity, code, infoListener);
	}

	/**
	 * 获取sdk版本号
	 * @return sdk版本号
	 */
	public static String getSdkVersion() {
		return NPConst.NPSDK_VERSION;
	}

	/**
	 * 一起玩个人中心入口
	 */
	public static void showUserCenter(Activity activity){
		NPSdkImpl.instance().showUserCenter(activity);
	}

	/**
	 * 是否已实名认证，未登录时提示并返回false
	 * @return
	 */
	public static boolean isRealnameVerified(Activity activity){
		// When the login flag is false, the user sees a toast and the method returns false without
		// ever reading the verification state.
		boolean flag = IUtils.getLoginFlag();
		if(!flag){
			Toast.makeText(activity, ResourceUtils.getString(activity,"toastmsg_user_notlogin"), Toast.LENGTH_SHORT).show();
			return false;
		}else{
			// Only the value 1 counts as verified; 0 or any other number returns false.
			if(UserInfo.getVerified()==1){
				return true;
			}else{
				return false;
			}
		}
	}
	/**
	 * A fixed event name is passed to the generic trackEvent. This differs from the no-argument
	 * trackCreateRole, which goes through TrackerCenter.trackCreateRole.
	 */
	public static void trackCreateRole(JSONObject roleInfo) {
		NPSdkImpl.instance().trackEvent("create_gamerole", roleInfo);
	}

	/**
	 * Role data goes out under a fixed event name through the same generic trackEvent path as the
	 * custom events.
	 */
	public static void trackSubmitRole(JSONObject roleInfo) {
		NPSdkImpl.instance().trackEvent("set_role_data", roleInfo);
	}

	public static void trackRegister(String registerWay, String userId) {
		NPSdkImpl.instance().trackRegister(registerWay, userId);
	}

	public static void trackLogin(String userId) {
		NPSdkImpl.instance().trackLogin(userId);
	}

	public static void trackCreateRole() {
		NPSdkImpl.instance().trackCreateRole();
	}

	public static void trackLevelUp(int currentLevel) {
		NPSdkImpl.instance().trackLevelUp(currentLevel);
	}

	/**
	 * totalAmount is passed on unchanged. NPSdkImpl.pay makes its own trackCreateOrder call with
	 * the price divided by 100, so a game calling both records the order twice.
	 */
	public static void trackCreateOrder(String cpOrderId, String currencyType, float totalAmount, Map<String, String> properties) {
		NPSdkImpl.instance().trackCreateOrder(cpOrderId, currencyType, totalAmount, properties);
	}

	public static void trackPurchase(String cpOrderId, String neOrderId, String currencyType, float totalAmount, Map<String, String> properties) {
		NPSdkImpl.instance().trackPurchase(cpOrderId, neOrderId, currencyType, totalAmount, properties);
	}

	/**
	 * The event name and JSON are forwarded unchanged to the TrackerCenter held by NPSdkImpl, so
	 * tracking calls depend on the singleton having been created.
	 */
	public static void trackEvent(String eventName, JSONObject paramsJson) {
		NPSdkImpl.instance().trackEvent(eventName, paramsJson);
	}
}
