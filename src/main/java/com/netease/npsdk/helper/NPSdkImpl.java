/*
 * Carries out the SDK calls behind NPSDKHelper as a lazily created singleton. Account calls go to
 * NPUserCenter, money calls go to NPPayCenter, and tracking and lifecycle events go to its own
 * TrackerCenter. The class loads a native library the first time it is used. Most of the logic
 * sits in pay, which checks login, records the order, and then either shows a pay-type selection
 * fragment or pays directly behind anti-addiction real-name checks. On the direct path it
 * registers mBroadcastReceiver, which can later restart payment using the pay info and listener
 * kept in NPPayCenter. onDestroy unregisters that receiver once, guided by payReceiverRegistered.
 */
package com.netease.npsdk.helper;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.webkit.WebView;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPEnvironment;
import com.netease.npsdk.customerservice.NPCustomerService;
import com.netease.npsdk.pay.NPPayCenter;
import com.netease.npsdk.pay.NPPayListener;
import com.netease.npsdk.sh.login.NeTapTapFragment;
import com.netease.npsdk.sh.login.OneKeyManager;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.realname.NeRealNameAuthFragment;
import com.netease.npsdk.tracker.TrackerCenter;
import com.netease.npsdk.tracking.Events;
import com.netease.npsdk.tracking.TrackingUtils;
import com.netease.npsdk.usercenter.NPBindAccountListener;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.NPRoleInfo;
import com.netease.npsdk.usercenter.NPSubmitRoleListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.Map;

import org.json.JSONObject;

public class NPSdkImpl {
	 static {
        // This runs when the class is first initialised, that is on the first call to instance().
        // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and class
        // initialisation fails.
        System.loadLibrary("NPSdk");// 在项目中引入so lib库
    }

    /**
     * volatile is needed for the double-checked locking in instance(), so another thread cannot
     * see a reference to a partly built object.
     */
    private static volatile NPSdkImpl instance;
    /**
     * Set to true when pay registers mBroadcastReceiver; onDestroy reads it so that it only
     * unregisters a receiver that was actually registered.
     */
    private boolean payReceiverRegistered = false;

    private NPSdkImpl() {
    }

    public static NPSdkImpl instance() {
        // The first check avoids locking on every call; the second check inside the lock stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (NPSdkImpl.class) {
                if (instance == null) {
                    instance = new NPSdkImpl();
                }
            }
        }
        return instance;
    }
    /**
     * The tracker is created together with the singleton, so init, the lifecycle methods and every
     * track call share this one TrackerCenter.
     */
    private TrackerCenter trackerCenter = new TrackerCenter();

    public void init(Context context) {
        // Outside the FORMAL server environment, WebView remote debugging is turned on for every
        // WebView in the process.
        NPEnvironment.ServerEnv env = NPEnvironment.getInstance().getServerEnv();
        // 非正式环境开启WebView调试
        if (env != NPEnvironment.ServerEnv.FORMAL) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Constants, then the pay center, then the user center are initialised in that order,
        // before the tracker's onCreate. The context must be an Activity, or the cast in the
        // tracker call throws ClassCastException.
        NPConst.init();
        NPPayCenter.instance().init(context);
        NPUserCenter.instance().init(context);
        if (trackerCenter != null) {
            trackerCenter.onCreate((Activity) context);
        }
    }

    public void trackEvent(String eventName, JSONObject params) {
        trackerCenter.trackEvent(eventName, params);
    }
    public void trackRegister(String registerType, String userId) {
        trackerCenter.trackRegister(registerType, userId);
    }

    public void trackLogin(String userId) {
        trackerCenter.trackLogin(userId);
    }

    public void trackCreateRole() {
        trackerCenter.trackCreateRole();
    }

    public void trackLevelUp(int currentLevel) {
        trackerCenter.trackLevelUp(currentLevel);
    }

    public void trackCreateOrder(String cpOrderId, String currencyType, float totalAmount, Map<String, String> properties) {
        trackerCenter.trackCreateOrder(cpOrderId, currencyType, totalAmount, properties);
    }
    public void trackPurchase(String cpOrderId, String neOrderId, String currencyType, float totalAmount, Map<String, String> properties) {
        trackerCenter.trackPurchase(cpOrderId, neOrderId, currencyType, totalAmount, properties);
    }

    // 登陆
    public void login(final Activity activity, final NPLoginListener loginListener) {
        NPUserCenter.instance().login(activity, loginListener);
    }

    // 初始化并登陆
    public void initWithLogin(Activity activity, final NPLoginListener loginListener) {
        NPUserCenter.instance().initWithLogin(activity, loginListener);
    }

    // 账户绑定
    public void bindAccount(Activity activity, NPBindAccountListener listener) {
        NPUserCenter.instance().bindAccount(activity, listener);
    }

    //判断是否登陆
    public boolean isLogin() {
        return NPUserCenter.instance().isLogined();
    }

    // 注销
    public void logout(Activity activity) {
        NPUserCenter.instance().logout(activity);
        // After the user center logs out, the one-key login state is cleared so it is not reused
        // by the next login.
        OneKeyManager.getInstance().clear();
    }

    // 切换账号
    public void switchAccount(Activity activity) {
        NPUserCenter.instance().switchAccount(activity);
    }

    // 初始化客服消息
    public void customerService(Activity activity, String roleId, String gameVersion) {
        NPCustomerService.instance().showCustomerServicePage(activity, roleId, gameVersion);
    }

    // 是否可以支付
    public boolean canPurchase() {
        // Returns the static LoginInfo.canPay as it was last set; this method does no login check
        // of its own.
        return LoginInfo.canPay;
    }

    //支付
    public void pay(final Activity activity, final NPPayInfo payInfo, final NPPayListener payResultListener) {
        // When no user is logged in, only a toast is shown and payResultListener is never called.
        if (NPUserCenter.instance().isLogined()) {
            TrackingUtils.track(Events.pay);
            // Every logged-in attempt is recorded as a created order before any branch runs, even
            // if payment later fails. The price is divided by 100f, so a productPrice of 650 is
            // recorded as 6.5 rather than being cut down by integer division.
            NPSdkImpl.instance().trackCreateOrder(payInfo.orderid, payInfo.getCurrentcyType(), payInfo.productPrice / 100f, null);
            // 支付状态为1时打开支付方式选择页面
            if (LoginInfo.mPayStatus == 1) {
                // A null or empty list of pay types ends the attempt with a toast and payFail code
                // 3. This is the only path in this method that reports a failure to the listener.
                if (LoginInfo.mListPayTypes != null && LoginInfo.mListPayTypes.size() > 0) {
                    // The pay info is stored in NPPayCenter before the fragment is added, so it
                    // can be read from NPPayCenter.getPayInfo while the fragment is shown.
                    NPPayCenter.instance().setPayInfo(payInfo);
                    NeTapTapFragment tapTapFragment = new NeTapTapFragment();
                    FragmentTransaction tapTapFragmentTransaction = activity.getFragmentManager().beginTransaction();
                    tapTapFragmentTransaction.add(tapTapFragment, "NeLoginFragment");
                    // The fragment is added without a container. commitAllowingStateLoss does not
                    // throw if the Activity has already saved its state, but then the transaction
                    // may be lost if the Activity is restored.
                    tapTapFragmentTransaction.commitAllowingStateLoss();
                } else {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "errormsg_pay_no_support"), Toast.LENGTH_LONG).show();
                    payResultListener.payFail(3,"pay failed");
                }
            } else {
                final FragmentManager fm = activity.getFragmentManager();
                // The pay info is stored here, and the pay listener was already stored by
                // NPSDKHelper.pay. The receiver's "Pay" action depends on both to restart the
                // payment.
                NPPayCenter.instance().setPayInfo(payInfo);
                // The flag is set before registering so that onDestroy will unregister
                // mBroadcastReceiver from this Activity.
                payReceiverRegistered=true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(IUtils.transName("Pay"));
                filter.addAction(IUtils.transName("doPay"));
                // From API 33 the export flag can be passed. RECEIVER_NOT_EXPORTED keeps the
                // receiver from receiving broadcasts sent by other apps; older versions use the
                // two-argument overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(mBroadcastReceiver, filter);
                }
                // With anti-addiction off, payment goes straight to NPPayCenter.pay; with it on,
                // the real-name state decides the path.
                if (LoginInfo.antiAddictionOpen()) {
                    if (UserInfo.getVerified() == 1) {
                        // 实名检查状态为2时需重新实名认证
                        if (UserInfo.getRealCheckStatus() == 0) {
                            // Real-check status 0 and 1 both pay at once. A status other than 0, 1
                            // or 2 does nothing here, so the listener gets no callback.
                            NPPayCenter.instance().pay(activity, payInfo, payResultListener);
                        } else if (UserInfo.getRealCheckStatus() == 1) {
                            NPPayCenter.instance().pay(activity, payInfo, payResultListener);
                        } else if (UserInfo.getRealCheckStatus() == 2) {
                            NeRealNameAuthFragment neRealNameAuthFragment = NeRealNameAuthFragment.newInstance(NPConst.Scene.USER_PAY);
                            // Payment is not started on this path. Only the receiver registered
                            // above can start it later, when a matching broadcast arrives.
                            neRealNameAuthFragment.showAllowingStateLoss(fm, "NeRealNameAuthFragment");
                        }
                    } else {
                        NeRealNameAuthFragment neRealNameAuthFragment = NeRealNameAuthFragment.newInstance(NPConst.Scene.USER_PAY);
                        // A user who is not verified is sent to the same real-name fragment with
                        // the USER_PAY scene, and payment waits on the receiver.
                        neRealNameAuthFragment.showAllowingStateLoss(fm, "NeRealNameAuthFragment");
                    }
                } else {
                    NPPayCenter.instance().pay(activity, payInfo, payResultListener);
                }
            }
        } else {
            Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_user_notlogin"), Toast.LENGTH_LONG).show();
        }
    }

    // 充值货币
    public void rechargeCurrency(Activity activity, String orderid, NPPayListener rechargeListener) {
        if (NPUserCenter.instance().isLogined()) {
            // Uses the same login gate as pay; when no user is logged in, rechargeListener is
            // never called.
            NPPayCenter.instance().rechargeCurrency(activity, orderid, rechargeListener);
        } else {
            Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_user_notlogin"), Toast.LENGTH_LONG).show();
        }
    }

    // 充值钱包
    public void rechargeWallet(Activity activity, String orderid, NPPayListener rechargeListener) {
        // Uses the same login gate as rechargeCurrency. When no user is logged in, a fixed toast
        // is shown and the listener is not called.
        if (NPUserCenter.instance().isLogined()) {
            NPPayCenter.instance().rechargeWallet(activity, orderid, rechargeListener);
        } else {
            Toast.makeText(activity, "请先登陆", Toast.LENGTH_LONG).show();
        }
    }

    // 显示悬浮
    public void showFloatView(Activity activity) {
        NPUserCenter.instance().showFloatView(activity, 0);
    }

    // 隐藏悬浮
    public void hideFloatView(Activity activity) {
        NPUserCenter.instance().hideFloatView(activity);
    }

    // 退出
    public void exit(Activity activity) {
        NPUserCenter.instance().exit(activity);
    }

    // onPause
    public void onPause(Activity activity) {
        // The user center is paused before the tracker; onResume calls them in the same order.
        NPUserCenter.instance().onPause(activity);
        trackerCenter.onPause(activity);
    }

    // onResume
    public void onResume(Activity activity) {
        NPUserCenter.instance().onResume(activity);
        trackerCenter.onResume(activity);
    }

    // onStop
    public void onStop(Activity activity) {
        // Only the user center gets onStop; the tracker has no stop hook here.
        NPUserCenter.instance().onStop(activity);
    }

    // onDestroy
    public void onDestroy(Activity activity) {
        // The flag is cleared before unregistering, so a second onDestroy skips the call.
        // Unregistering a receiver that is not registered would throw IllegalArgumentException.
        if(payReceiverRegistered){
            payReceiverRegistered=false;
            activity.unregisterReceiver(mBroadcastReceiver);
        }
        NPUserCenter.instance().onDestroy(activity);
        // The tracker is destroyed after the user center. The same TrackerCenter object stays in
        // the singleton after this call.
        trackerCenter.onDestroy();
    }


    //实名制认证
    public void realNameRegister(Activity activity, String realName, String mobileNumber, String realNameCode, NPRealNameRegListener listener) {
        NPUserCenter.instance().realNameRegister(activity, realName, mobileNumber, realNameCode, listener);
    }
    //主动兑检查防沉迷信息
    public void antiAddictionQuery(Activity activity, NPInfoListener infoListener) {
        NPUserCenter.instance().antiAddictionQuery(activity, infoListener);
    }

    //提交角色信息
    public void submitRoleInfo(Activity activity, NPRoleInfo roleInfo, NPSubmitRoleListener callback) {
        NPUserCenter.instance().submitRoleInfo(activity, roleInfo, callback);
    }

    //礼包验证接口
    public void checkGiftCode(Activity activity, String code, NPInfoListener infoListener) {
        // Gift codes are checked only for a logged-in user; otherwise a toast is shown and
        // infoListener is not called.
        if (NPUserCenter.instance().isLogined()) {
            NPPayCenter.instance().checkGiftCode(activity, code, infoListener);
        } else {
            Toast.makeText(activity, "请先登陆", Toast.LENGTH_LONG).show();
        }
    }

    //进入用户中心
    public void enterUserCenter(Activity activity) {
        NPUserCenter.instance().enterUserPlatform(activity);
    }

    //一起玩个人中心
    public void showUserCenter(Activity activity){
        NPUserCenter.instance().showUserCenter(activity);
    }

    // 接收支付广播：重新检查后支付，或直接支付
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are built with IUtils.transName in the same way as at registration, so they
            // match the filter. "Pay" reruns the full NPPayCenter.pay with the stored pay info and
            // listener, while "doPay" calls payNoCheck with only the Activity.
            if(action.equals(IUtils.transName("Pay"))){
                NPPayCenter.instance().pay((Activity)context, NPPayCenter.instance().getPayInfo(), NPPayCenter.instance().getPayListener());
            }else if(action.equals(IUtils.transName("doPay"))){
                NPPayCenter.instance().payNoCheck((Activity)context);
            }
        }
    };

}
