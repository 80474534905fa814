/*
 * Plain mutable fields. submitRoleInfo copies each one into a JSON object under the same name.
 */
package com.netease.npsdk.usercenter;

/**
 * The game role submitted by NPSDKHelper.submitRoleInfo.
 */
public class NPRoleInfo {
    public String roleId;
    public String roleName;
    public int roleLevel;
    public String serverId;
    public String serverName;
}
