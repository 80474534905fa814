/*
 * Plain row value: type and account are fixed at construction, and only status can change
 * afterwards, through setStatus.
 */
package com.netease.npsdk.sh.profile.bean;

/**
 * One row of the bind-account screen: a login type code (LoginConst: 1 phone, 3 email, 7
 * WeChat), its bind status (1 bound, 0 not) and the bound account, empty when unbound.
 */
public class BindAccountBean {
    private int type;
    /**
     * Kept as an int; NeBindAccountActivity.row sets it to 1 exactly when the account is
     * non-empty.
     */
    private int status;
    private String account;

    public BindAccountBean(int type, int status, String account) {
        this.type = type;
        this.status = status;
        this.account = account;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAccount() {
        return account;
    }
}
