/*
 * Decides whether a pay type number from the init config can be paid here; only 5 passes.
 */
package com.netease.npsdk.base;

/**
 * Pay types of the init config that this client can carry out.
 */
public class PayConst {

    /**
     * WeChat pay, the only pay SDK this client ships (the WeChat open SDK).
     */
    private static final int PAY_TYPE_WECHAT = 5;

    public static boolean idCanHandleType(int type) {
        return type == PAY_TYPE_WECHAT;
    }
}
