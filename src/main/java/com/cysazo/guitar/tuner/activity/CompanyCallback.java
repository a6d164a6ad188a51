/*
 * Shared no-op receiver for the result of PrivacyActivity's setCompany script call; results are
 * discarded.
 */
package com.cysazo.guitar.tuner.activity;

import android.webkit.ValueCallback;

final class CompanyCallback implements ValueCallback<String> {
    final static CompanyCallback instance = new CompanyCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
