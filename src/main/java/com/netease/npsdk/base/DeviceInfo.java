/*
 * Gathers device and app details once, in init(), and caches them in static fields that the
 * getters then return unchanged; nothing is read again later. init() needs a non-null Context and
 * must run before the getters are useful. Until then they return the field defaults: empty
 * strings, a single space for the model, and zeros.
 */
package com.netease.npsdk.base;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.netease.npsdk.utils.LogHelper;

public class DeviceInfo {

    private static Context mContext;
    private static String mIMEI = "";
    private static String mPkgName = "";
    private static String mMacAddr = "";
    private static String mBrand = "";
    private static String mModel = " ";
    private static String mManufacturer = "";
    private static String mAndroidID = "";
    private static int mScreenWidth = 0;
    private static int mScreenHeight = 0;
    private static int mAndroidVersion = 0;
    private static long mMemory = 0;

    public static void init(Context context){
        mContext = context;
        // If reading the device id throws, a fixed fallback string is stored instead; a null id
        // becomes an empty string.
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            mIMEI = mTelephonyMgr.getDeviceId();
            mIMEI = (mIMEI == null) ? "" : mIMEI;
        }catch (Exception e){
            mIMEI = "123456789";
        }
        // The MAC address is not read from the device; the same fixed string is stored on every
        // call.
        mMacAddr = "00000";
        mPkgName = mContext.getPackageName();
        mBrand = android.os.Build.BRAND;
        mModel = Build.MODEL;
        mManufacturer = Build.MANUFACTURER;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Width and height in pixels of the default display, read at init time, so a later
        // rotation is not reflected here.
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();
        mAndroidVersion = Build.VERSION.SDK_INT;
        ActivityManager am = (ActivityManager) mContext  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
        am.getMemoryInfo(mi);  
        // Total RAM in bytes, as reported by MemoryInfo.totalMem.
        mMemory  = mi.totalMem;
        LogHelper.log("mMemory:" + (mi.totalMem + mi.availMem));
        mAndroidID = Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    public static String getIMEI() {
        return mIMEI;
    }
    
    /**
     * Returns the same value as getIMEI().
     */
    public static String getDeviceId(){
    	
    	return mIMEI;
    }

    public static String getPackageName(){
        return mPkgName;
    }

    public static String getMacAddress(){
        return mMacAddr;
    }

    public static String getBrand(){
        return mBrand;
    }

    public static String getModel(){
        return mModel;
    }
    
    public static String getManufacturer(){
        return mManufacturer;
    }

    public static long getMemory(){
        return mMemory;
    }

    public static int getScreenWidth(){
        return mScreenWidth;
    }

    public static int getScreenHeight(){
        return mScreenHeight;
    }

    public static int getAndroidVersion(){
        return mAndroidVersion;
    }
    
    public static String getAndroidID(){
    	return mAndroidID;
    }
}
