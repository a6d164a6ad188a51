/*
 * Entry screen that asks PrivacyDialog whether to show its dialog. On a positive click it passes
 * LauncherActivity to the same helper call and finishes. A negative click only finishes. When
 * showPrivacy returns false, the screen continues with LauncherActivity at once.
 */
package com.cysazo.guitar.tuner.activity;

import com.cysazo.guitar.tuner.R;
import com.cysazo.guitar.tuner.base.BaseActivity;
import com.cysazo.guitar.tuner.view.PrivacyDialog;

import kotlin.Pair;

public final class StartActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {
        boolean shown = PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                org.jetbrains.anko.c.a.c(StartActivity.this, LauncherActivity.class, new Pair[0]);
                // finish removes this screen so that back navigation does not return to it.
                StartActivity.this.finish();
            }

            @Override
            public void onNegtiveClick() {
                // Declining only closes this screen; LauncherActivity is never reached.
                StartActivity.this.finish();
            }
        });
        // No dialog was needed, so continue straight away
        if (!shown) {
            org.jetbrains.anko.c.a.c(StartActivity.this, LauncherActivity.class, new Pair[0]);
            StartActivity.this.finish();
        }
    }
}
