/*
 * Plain mutable holder of one role's uid, ids, name and level, with toString printing all five
 * fields; roleId has a setter but no getter, and roleLevel stays 0 until set.
 */
package com.yp.h5game;

/**
 * 页面通过 logEnterGame 传来的角色信息
 */
public class Loginfo {
    /**
     * The fields are package-private, so code in com.yp.h5game can read them, roleId included,
     * without getters.
     */
    String uid;
    String roleId;
    String roleName;
    int roleLevel;
    String serverId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        return "Loginfo{" + "uid='" + uid + '\'' + ", roleId='" + roleId + '\''
                + ", roleName='" + roleName + '\'' + ", roleLevel=" + roleLevel
                + ", serverId='" + serverId + '\'' + '}';
    }
}
