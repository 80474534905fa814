package com.jalrerex.sumikkofarm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.pay.channel.WXfg;
import com.netease.npsdk.utils.LogHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where WeChat answers a payment (NPPayCenter): a cancelled one is told to NPPayCenter by
 * WX_PAY_CANCEL, a failed one by WX_PAY_FAILED; a paid one only closes the screen.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXfg.APPID, false);
        // An intent that is not WeChat's answer closes the screen.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogHelper.log("WXPayEntryActivity onResp type=" + resp.getType() + " errCode=" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? NPConst.WX_PAY_CANCEL : NPConst.WX_PAY_FAILED);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        finish();
    }
}
