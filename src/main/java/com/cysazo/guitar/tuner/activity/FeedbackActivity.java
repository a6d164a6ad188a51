/*
 * When the send button is pressed, builds a mail intent from the typed text and lets the user pick
 * the app that sends it. This screen sends nothing over the network itself.
 */
package com.cysazo.guitar.tuner.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.cysazo.guitar.tuner.R;
import com.cysazo.guitar.tuner.base.BaseActivity;

/**
 * Hands the typed feedback to a mail app, addressed to the contact address.
 */
public final class FeedbackActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("意见反馈");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mail. The
            // subject is the app name, and the body is the text exactly as typed, even when it is
            // empty.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@mail.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, ((EditText) findViewById(R.id.et_feedback)).getText().toString());
            // createChooser shows the picker on every press instead of reusing a remembered
            // default app.
            startActivity(Intent.createChooser(intent, "意见反馈"));
        });
    }
}
