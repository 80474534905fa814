package standin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's side of the WeChat stand-in: WeChat installed as the package com.tencent.mm (no
 * signature, as the SDK checks none here), and each intent that starts WeChat handed to it, then
 * the activity its answer starts.
 */
public class WeChatDevice {
    public static void install() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WeChat.PACKAGE;
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = WeChat.PACKAGE;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString(WeChat.PAY_ENTRY_KEY, WeChat.PAY_ENTRY);
        // Registered with Robolectric's package manager, so lookups of WeChat.PACKAGE find this
        // info.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * WeChat answers the intent started last (waiting for one), which must be for it; returns the
     * screen its answer opens.
     */
    public static Activity answer() throws ClassNotFoundException {
        Application device = RuntimeEnvironment.getApplication();
        // A one-element array lets the polling lambda keep the intent it found, since a lambda
        // cannot assign a local.
        Intent[] request = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to answer consumes
        // one launch.
        Replies.await(() -> (request[0] = shadowOf(device).getNextStartedActivity()) != null);
        assertEquals(WeChat.PACKAGE, request[0].getComponent().getPackageName());
        WeChat.answer(device, request[0]);
        // Read at once, without waiting, so the reply must have been started within WeChat.answer.
        Intent reply = shadowOf(device).getNextStartedActivity();
        // The reply's class is loaded by name and built with the reply as its intent; setup takes
        // it through create, start and resume.
        return Robolectric.buildActivity(Class.forName(reply.getComponent().getClassName()).asSubclass(Activity.class), reply)
                .setup().get();
    }
}
