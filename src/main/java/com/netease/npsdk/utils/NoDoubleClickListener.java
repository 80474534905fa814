/*
 * Filters clicks by time: a click reaches onNoDoubleClick only if the uptime clock advanced more
 * than MIN_CLICK_DELAY_TIME since the last accepted click, and rejected clicks leave lastClickTime
 * unchanged.
 */
package com.netease.npsdk.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops repeated clicks: onNoDoubleClick runs only when more than 1000 ms
 * (BaseActivity's interval) passed since the last accepted click. The first click always counts.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting at -1001 makes the first difference at least 1001, so the first click passes.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME - 1;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
