/*
 * Shared no-op receiver for the result of PrivacyActivity's textModify script call; results are
 * discarded.
 */
package com.cysazo.guitar.tuner.activity;

import android.webkit.ValueCallback;

final class AppNameCallback implements ValueCallback<String> {
    final static AppNameCallback instance = new AppNameCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
