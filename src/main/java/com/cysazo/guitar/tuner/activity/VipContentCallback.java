/*
 * Shared no-op receiver for the result of PrivacyActivity's setVipContent script call.
 */
package com.cysazo.guitar.tuner.activity;

import android.webkit.ValueCallback;

final class VipContentCallback implements ValueCallback<String> {
    final static VipContentCallback instance = new VipContentCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
