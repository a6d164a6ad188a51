/*
 * Keeps the running Application in a static field so code without a Context can reach it, and
 * initialises HttpConfig with it at start.
 */
package com.cysazo.guitar.tuner;

import android.app.Application;

import com.cysazo.guitar.tuner.util.HttpConfig;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        HttpConfig.init(this);
    }
}
