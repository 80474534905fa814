/*
 * Inherits WXEntryActivity's intent handling and close receiver but replaces its onResp. No auth,
 * login or bind logic runs here, and every answer closes the screen.
 */
package com.jalrerex.sumikkofarm.wxapi;

import android.content.Intent;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.utils.LogHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Where WeChat answers a payment (NPPayCenter), taking the intent as WXEntryActivity does: a
 * cancelled one is told to NPPayCenter by WX_PAY_CANCEL, a failed one by WX_PAY_FAILED; a paid one
 * only closes the screen.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        LogHelper.log("WXPayEntryActivity onResp type=" + resp.getType() + " errCode=" + resp.errCode);
        // A successful payment, or any answer that is not a pay answer, broadcasts nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? NPConst.WX_PAY_CANCEL : NPConst.WX_PAY_FAILED);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        finish();
    }
}
