/*
 * Shared no-op receiver for the result of PrivacyActivity's setQQ script call.
 */
package com.cysazo.guitar.tuner.activity;

import android.webkit.ValueCallback;

final class QqCallback implements ValueCallback<String> {
    final static QqCallback instance = new QqCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
