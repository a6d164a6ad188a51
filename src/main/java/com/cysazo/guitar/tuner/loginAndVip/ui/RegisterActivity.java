/*
 * Takes a typed name, stores a User for it in UserManager, and posts a UserEvent so open screens
 * can refresh. It then closes, first opening VipActivity when it was launched with toVip set.
 * Companion.launch is how other screens open it with that flag. The name is not checked, so an
 * empty name still signs in.
 */
package com.cysazo.guitar.tuner.loginAndVip.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.cysazo.guitar.tuner.R;
import com.cysazo.guitar.tuner.base.BaseActivity;
import com.cysazo.guitar.tuner.loginAndVip.model.User;
import com.cysazo.guitar.tuner.loginAndVip.model.UserEvent;
import com.cysazo.guitar.tuner.util.UserManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in for the sign-in service (not rebuilt): signing in with a name keeps that user, with
 * login type "1", for this run of the app.
 */
public final class RegisterActivity extends BaseActivity {

    /**
     * The single shared instance, since Companion's private constructor allows no other. Callers
     * write RegisterActivity.Companion.launch(context, toVip).
     */
    public static final Companion Companion = new Companion();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("登录/注册");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        findViewById(R.id.btn_login).setOnClickListener(v -> {
            String name = ((EditText) findViewById(R.id.et_name)).getText().toString();
            UserManager.getInstance().setUser(new User("1", name, name));
            // Posted after setUser, so subscribers that read UserManager on this event already see
            // the new user.
            EventBus.getDefault().post(new UserEvent());
            // Launched from the VIP entry, signing in goes on to the VIP screen.
            if (getIntent().getBooleanExtra("toVip", false)) {
                startActivity(new Intent(this, VipActivity.class));
            }
            // finish runs on both paths. On the VIP path, the new screen is started first and this
            // one closes beneath it.
            finish();
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public final void launch(Context context, boolean toVip) {
            // When this extra is absent, initViews reads it as false.
            context.startActivity(new Intent(context, RegisterActivity.class).putExtra("toVip", toVip));
        }
    }
}
