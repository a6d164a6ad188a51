/*
 * Process-wide singleton with one field held only in memory, so the user is gone once the process
 * ends. setUser(null) signs out, and isLoggedIn just tests the field for null.
 */
package com.cysazo.guitar.tuner.util;

import com.cysazo.guitar.tuner.loginAndVip.model.User;

/**
 * Holds the signed-in user for this run of the app.
 */
public final class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private User user;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
