/*
 * Base screen for the SDK's activities. On creation it hides the title bar, reads the display into
 * public size and density fields, builds shared avatar image options and starts the global image
 * loader once, then registers for the "ExitApp" broadcast. close() sends that broadcast inside the
 * app package, so every instance still registered finishes together, and onDestroy unregisters the
 * receiver. Clicks are throttled to one per second and passed to onNoDoubleClick, which subclasses
 * override.
 */
package com.netease.npsdk.sh.customview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.npsdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity implements View.OnClickListener {

    public int screenHeight;
    public int screenWidth;
    public float scale_pixel;
    public DisplayImageOptions mOptions;
    private DisplayMetrics metrics;
    //多次点击防抖动处理
    private final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ExitApp");
        // Paired with the unregister in onDestroy, so the receiver is registered only while the
        // activity lives.
        registerReceiver(broadcastReceiver, filter);


        metrics = new DisplayMetrics();

        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        scale_pixel = metrics.density;

        // The same placeholder drawable is shown while loading, for an empty URI and on failure;
        // RGB_565 halves bitmap memory compared with ARGB_8888 but drops transparency.
        mOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)//降低显存占用
                .showImageForEmptyUri(
                        ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_icon_sdk_user_face_default"))
                .showImageOnLoading(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_icon_sdk_user_face_default"))
                .showImageOnFail(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_icon_sdk_user_face_default"))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // The image loader is a process-wide singleton, so only the first activity's configuration
        // takes effect and later activities skip init.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * 是否支持横屏,默认为不支持
     */
    public boolean canLandScreen() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes this activity on any "ExitApp" broadcast, whichever instance sent it.
            BaseActivity.this.finish();
        }
    };

    public void close() {
        Intent intent = new Intent();
        intent.setAction("ExitApp");
        // Restricting the broadcast to this package keeps it inside the app; this activity's own
        // receiver also gets it, but super.finish() closes it at once without waiting for
        // delivery.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        super.finish();
    }

    /**
     * 动态设置当前界面是否是全屏界面
     */
    public void setFullScreen(boolean full) {
        // Only adds the fullscreen flag; passing false leaves an existing flag in place.
        if (full) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    public int dip2pixel(float dip) {
        // Rounds dip times density, e.g. 16 dp at density 2.75 gives 44 px; metrics is set in
        // onCreate, so call this afterwards.
        return Math.round(dip * metrics.density);
    }

    public int sp2pixel(float sp) {
        // Adding 0.5 before truncating rounds to nearest, e.g. 15 sp at scaledDensity 1.5 gives
        // 22.5 + 0.5 = 23 px.
        return (int) (metrics.scaledDensity * sp + 0.5f);
    }

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        // Pulls a stored time that lies ahead of now back to now, so the difference below is never
        // negative.
        if (currentTime < lastClickTime) {
            lastClickTime = currentTime;
        }
        // Only clicks more than 1000 ms after the last accepted one pass, and only they move
        // lastClickTime; e.g. accepted at 5000, a tap at 5800 is dropped and one at 6001 is
        // accepted.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(v);
            lastClickTime = currentTime;
        }
    }

    /**
     * 记录不同控件的点击时间
     */
    private Map<String, Long> records = new HashMap<String, Long>(4);

    /**
     * 仅适用于同一view的双击判断，600ms内的再次点击视为双击
     */
    public boolean isFastDoubleClick(int vid) {
        // Forgets all ids once more than 256 are held; after the clear, every view's next tap
        // counts as a first tap.
        if (records.size() > 256) {
            records.clear();
        }

        String vidStr = vid + "";
        Long lastTime = records.get(vidStr);
        long curTime = SystemClock.elapsedRealtime();

        // Stored before the check, so every tap, even one reported as a double click, restarts the
        // 600 ms window.
        records.put(vidStr, curTime);

        // A view with no record compares against 0, giving the whole time since boot, so its first
        // tap is not a double click; taps at 10,000 and 10,300 ms give 300 ms and are.
        if (lastTime == null) {
            lastTime = 0L;
        }

        long duration = curTime - lastTime;
        if (duration > 0 && duration < 600) {
            return true;
        } else {
            return false;
        }
    }

    public void onNoDoubleClick(View v) {

    }

    public boolean isActive() {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !isFinishing() && !isDestroyed();
        }
        return !isFinishing();
    }
}
