/*
 * Shows the post-login welcome toast and plain text toasts. The welcome path runs through a lazily
 * created singleton that holds the application context, and displays a top-of-screen toast with
 * the user name and a login-type icon. It then records the login-success tracking event and sends
 * two broadcasts limited to this package: one with the WX_CLOSE action and one whose action is
 * "ExitFragment_" plus the middle app id. When anti-addiction is open, those follow-up steps wait
 * for the enterGame callback. A 200 status in that callback first schedules the heartbeat with a
 * 6000 ms delay. The static helpers skip empty messages unless told to force.
 */
package com.netease.npsdk.sh.tool;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.heartbeat.AntiAddictionCenter;
import com.netease.npsdk.sh.heartbeat.bean.OnlineResponse;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.tracking.Events;
import com.netease.npsdk.tracking.TrackingUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

public class ToastUtils {
	/**
	 * Application context captured by the first getInstance call; contexts passed to later calls
	 * are ignored.
	 */
	private Context mContext;
	private static ToastUtils sToastUtils = null;

	private ToastUtils(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Double-checked creation: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both saw null from each creating one. Storing
	 * getApplicationContext() keeps the singleton from holding on to a caller's Activity.
	 */
	public static ToastUtils getInstance(Context mContext) {
		if (null == sToastUtils) {
			synchronized (ToastUtils.class) {
				if (null == sToastUtils) {
					sToastUtils = new ToastUtils(mContext.getApplicationContext());
				}
			}
		}
		return sToastUtils;
	}


	public void show(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because the view becomes the toast's content rather than
		// joining an existing hierarchy.
		View view = inflater.inflate(ResourceUtils.getLayoutId(mContext, "ne_sh_toast_layout"), null);
		TextView tvTitle = (TextView) view.findViewById(ResourceUtils.getResourceId(mContext,"welcome_title"));
		tvTitle.setText(UserInfo.getUserName());
		ImageView im_icon = (ImageView) view.findViewById(ResourceUtils.getResourceId(mContext, "icon"));
		// 按登录方式选择图标
		switch (UserInfo.getLoginType()){
			// Phone SMS and one-key login share the phone icon, and the visitor icon's name comes
			// from ResourceWrapper. Any other login type leaves the icon's background as the
			// layout defines it.
			case LoginConst.LOGIN_TYPE_PHONE_SMS:
			case LoginConst.LOGIN_TYPE_ONEKEY:
				im_icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_phone"));
				break;
			case LoginConst.LOGIN_TYPE_PHONE_PSWD:
				im_icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_login_password"));
				break;
			case LoginConst.LOGIN_TYPE_EMAIL_PSWD:
				im_icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_login_email"));
				break;
			case LoginConst.LOGIN_TYPE_URS_EMAIL:
				im_icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_login_ne_email"));
				break;
			case LoginConst.LOGIN_TYPE_VISITOR:
				im_icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext,ResourceWrapper.getVisitorResString(mContext)));
				break;
			case LoginConst.LOGIN_TYPE_VG:

				im_icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_se_login_vainglory"));
				break;
			case LoginConst.LOGIN_TYPE_WX:
				im_icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_se_login_wechat"));
				break;
			case LoginConst.LOGIN_TYPE_FACEBOOK:
				im_icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_login_facebook"));
				break;
			case LoginConst.LOGIN_TYPE_GOOGLE:
				im_icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_login_google"));
				break;
			default:
				break;
		}
		// Built with new Toast plus setView rather than makeText, so the inflated layout is the
		// whole toast.
		Toast toast = new Toast(mContext);
		LogHelper.log("toast=======>");
		//toast显示在屏幕顶部
		toast.setGravity(Gravity.TOP,0,0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();

		// With anti-addiction open, tracking and both broadcasts run only inside the enterGame
		// callback, after the response arrives. Otherwise they run immediately.
		if(LoginInfo.antiAddictionOpen()){
			AntiAddictionCenter.instance().enterGame(new AntiAddictionCenter.StartGameCallBack() {
				@Override
				public void onResult(OnlineResponse bean) {
					TrackingUtils.trackLoginModule(Events.login_true);
					// Only status 200 starts the heartbeat, delayed 6000 ms; tracking and the
					// broadcasts below run whatever the status.
					if (bean.getStatus() == 200) {
						AntiAddictionCenter.instance().startHeartbeatServiceInitialDelay(6000L);
					}

					/**
					 * 发送全局广播
					 */
					Intent intent = new Intent();
					intent.setAction(NPConst.WX_CLOSE);
					// setPackage restricts delivery to receivers inside this app's own package.
					intent.setPackage(mContext.getPackageName());
					mContext.sendBroadcast(intent);

					Intent intentsExit = new Intent();
					// The action carries the middle app id, so an id of 123 gives
					// "ExitFragment_123" and only receivers filtering on that exact action receive
					// it.
					intentsExit.setAction("ExitFragment_"+IUtils.getMiddleAppid());
					intentsExit.setPackage(mContext.getPackageName());
					mContext.sendBroadcast(intentsExit);
				}
			});
		}else{
			// Same tracking and two broadcasts as the callback branch, but no heartbeat is
			// started.
			TrackingUtils.trackLoginModule(Events.login_true);
			/**
			 * 发送全局广播
			 */
			Intent intent = new Intent();
			intent.setAction(NPConst.WX_CLOSE);
			intent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intent);

			Intent intentsExit = new Intent();
			intentsExit.setAction("ExitFragment_"+IUtils.getMiddleAppid());
			intentsExit.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intentsExit);
		}
	}

	/**
	 * A null or empty msg shows nothing, since TextUtils.isEmpty covers both cases.
	 */
	public static void showToast(Context context, String msg) {
		if(!TextUtils.isEmpty(msg)){
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * When forced, the empty check is skipped and msg goes to makeText as given. Otherwise this
	 * behaves like the two-argument overload.
	 */
	public static void showToast(Context context, String msg, boolean isStrongForceToShow) {
		if(isStrongForceToShow == true){
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}else{
			if(!TextUtils.isEmpty(msg)){
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Same empty check as showToast, but shown for LENGTH_LONG.
	 */
	public static void showLongToast(Context context, String msg) {
		if(!TextUtils.isEmpty(msg)){
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
}
