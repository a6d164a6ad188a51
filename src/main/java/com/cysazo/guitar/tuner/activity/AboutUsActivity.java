/*
 * Shows one block of text under a top bar whose back button closes the screen: the app name, a "V"
 * followed by the installed version, and the company name.
 */
package com.cysazo.guitar.tuner.activity;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.cysazo.guitar.tuner.R;
import com.cysazo.guitar.tuner.base.BaseActivity;

/**
 * The app's name, version and company.
 */
public final class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("关于我们");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        String version;
        try {
            // The package looks itself up, so the lookup should succeed. If NameNotFoundException
            // is thrown, the version is left empty and the second line reads just "V".
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.tv_about)).setText(getString(R.string.app_name) + "\nV" + version
                + "\n" + getString(R.string.companyname));
    }
}
