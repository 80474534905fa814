package com.netease.npsdk.sh.login.bean;

/**
 * A pay way offered by the init config: its type (5 is WeChat) and the same fields as a login way
 * (for WeChat, its app ids in the parameters).
 */
public class PayType extends LoginType {
}
