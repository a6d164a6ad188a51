/*
 * Immutable record of the signed-in account. RegisterActivity creates it with the typed name as
 * both username and nickname, and UserActivity reads it. loginType is compared as text, not as a
 * number.
 */
package com.cysazo.guitar.tuner.loginAndVip.model;

/**
 * A signed-in user. Login type "1" is an account with a username.
 */
public class User {
    private final String loginType;
    private final String username;
    private final String nickName;

    public User(String loginType, String username, String nickName) {
        this.loginType = loginType;
        this.username = username;
        this.nickName = nickName;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getUsername() {
        return username;
    }

    public String getNickName() {
        return nickName;
    }
}
