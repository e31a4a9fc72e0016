/*
 * Read-only view of the logged-in user's numeric id and alias.
 */
package com.dravobex.api.core;

/**
 * 登录用户信息
 */
public class UserInfo {

    private long userId;
    private String alias;

    public long getUserId() {
        return userId;
    }

    public String getAlias() {
        return alias;
    }
}
