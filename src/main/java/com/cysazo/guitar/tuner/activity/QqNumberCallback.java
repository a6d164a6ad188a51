/*
 * Shared no-op receiver for the result of PrivacyActivity's setqq script on purchase notes.
 */
package com.cysazo.guitar.tuner.activity;

import android.webkit.ValueCallback;

final class QqNumberCallback implements ValueCallback<String> {
    final static QqNumberCallback instance = new QqNumberCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
