/*
 * Plain holder of one login way from the init config. Setters fill all four fields, but only the
 * type and the name can be read back here.
 */
package com.netease.npsdk.sh.login.bean;

import org.json.JSONObject;

/**
 * A login way offered by the init config: its LoginConst type, the name and icon to show, and its
 * extra parameters (for WeChat, its app ids).
 */
public class LoginType {

    private int type;
    private String name;
    private String icon;
    /**
     * Extra parameters from the config, stored as the JSONObject reference that setParam was
     * given.
     */
    private JSONObject param;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setParam(JSONObject param) {
        this.param = param;
    }
}
