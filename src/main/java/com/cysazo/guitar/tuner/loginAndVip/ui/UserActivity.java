/*
 * Shows the signed-in user's username under a top bar with a back button.
 */
package com.cysazo.guitar.tuner.loginAndVip.ui;

import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.cysazo.guitar.tuner.R;
import com.cysazo.guitar.tuner.base.BaseActivity;
import com.cysazo.guitar.tuner.util.UserManager;

/**
 * The signed-in user's page.
 */
public final class UserActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("个人信息");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_user_name)).setText(UserManager.getInstance().getUser().getUsername());
    }
}
