/*
 * Callback through which the pay flow reports a payment that could not be made, as a code and a
 * readable message.
 */
package com.netease.npsdk.pay;

/**
 * Told when a payment could not be made (NPConst.PAY_WECHAT_PREPAY_FAIL,
 * PAY_SAVE_ORDERNUM_FAIL, or 3 for a refused or unsupported payment).
 */
public interface NPPayListener {
    void payFail(int code, String msg);
}
