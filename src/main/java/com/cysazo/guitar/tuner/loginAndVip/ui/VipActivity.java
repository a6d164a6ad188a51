/*
 * Lists the VIP benefits under a top bar with a back button. Tapping the notes opens
 * PrivacyActivity with page code 2. The buy button only shows a short toast saying payment was not
 * made and the membership is not active. No other state changes.
 */
package com.cysazo.guitar.tuner.loginAndVip.ui;

import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.cysazo.guitar.tuner.R;
import com.cysazo.guitar.tuner.activity.PrivacyActivity;
import com.cysazo.guitar.tuner.base.BaseActivity;

/**
 * The VIP benefits. Billing is not rebuilt: the buy button is its stand-in and always answers
 * unpaid.
 */
public final class VipActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("会员");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        // The code 2 is passed as-is to PrivacyActivity.launchPrivacy, which decides which page it
        // means.
        findViewById(R.id.tv_vip_notes).setOnClickListener(v -> PrivacyActivity.launchPrivacy(this, 2));
        findViewById(R.id.btn_buy).setOnClickListener(v ->
                Toast.makeText(this, "未支付，会员未开通", Toast.LENGTH_SHORT).show());
    }
}
