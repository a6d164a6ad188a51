/*
 * Shows a first-run consent dialog whose message links to two documents opened through
 * PrivacyActivity. showPrivacy reads the first flag from the LuckyPrivacy preferences, defaulting
 * to true, shows the dialog only while the flag is set and returns it. Agreeing stores false, so
 * later calls neither show the dialog nor return true, while declining leaves the flag set.
 * onCreate must run initView before refreshView, because refreshView writes to the message view
 * that initView looks up.
 */
package com.cysazo.guitar.tuner.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.cysazo.guitar.tuner.R;
import com.cysazo.guitar.tuner.activity.PrivacyActivity;

public class PrivacyDialog extends Dialog {

    private TextView negtiveBn;
    private QMUIAlphaImageButton positiveBn;
    private TextView messageTv;
    /**
     * Must be non-null: both button handlers call it without a check.
     */
    public OnClickBottomListener onClickBottomListener;

    public PrivacyDialog(Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener=onClickBottomListener;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    public static boolean showPrivacy(Context context,OnClickBottomListener onClickBottomListener) {
        SharedPreferences sp= context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        // A missing key counts as a first run, so a fresh install shows the dialog.
        boolean isFirst = sp.getBoolean("first",true);
        if(isFirst){
            new PrivacyDialog(context,onClickBottomListener).show();
        }
        return isFirst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // Back presses and outside taps cannot close it, which leaves the two buttons as the ways
        // out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initView();
        refreshView();
        initEvent();
    }

    private void initEvent() {
        positiveBn.setOnClickListener((v) -> {
            agree(v);
        });
        negtiveBn.setOnClickListener((v) -> {
            disagree(v);
        });
    }

    private void agree(View v) {
        // apply saves the flag asynchronously, before the listener runs and the dialog closes.
        getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).edit().putBoolean("first",false).apply();
        onClickBottomListener.onPositiveClick();
        dismiss();
    }

    private void disagree(View v) {
        // Nothing is saved, so the dialog appears again on the next showPrivacy call.
        onClickBottomListener.onNegtiveClick();
        dismiss();
    }

    private void initView() {
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
        messageTv = findViewById(R.id.message);

        // refreshView replaces the text built here as soon as onCreate has called this method.
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        spanStr.append("请您先阅读并了解《用户协议》和《隐私政策》我们将严格按照上述协议为您提供服务，" +
                "保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。");

        // The first linked title opens PrivacyActivity with 1, and the second opens it with 0.
        ClickableSpan ageSpan = new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                PrivacyActivity.launchPrivacy(getContext(),1);
            }
        };

        ClickableSpan privacySpan = new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                PrivacyActivity.launchPrivacy(getContext(),0);
            }
        };
        // Offsets 9 to 13 and 16 to 20 cover the four characters inside each pair of title marks
        // in the text above, so editing that text means recomputing them.
        spanStr.setSpan(ageSpan, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(privacySpan, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setText(spanStr);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#7A46FF"));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#7A46FF"));
        spanStr.setSpan(colorSpan2, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(colorSpan, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets taps on the ClickableSpans reach their onClick.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setText(spanStr);
    }

    private void refreshView() {
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        spanStr.append("请您先阅读并了解《用户协议》和《隐私政策》我们将严格按照上述协议为您提供服务，" +
                "保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。");

        ClickableSpan ageSpan = new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                PrivacyActivity.launchPrivacy(getContext(),1);
            }

            // Replaces the default link look: the span keeps the set color but drops the underline
            // and any shadow.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#7A46FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };

        ClickableSpan privacySpan = new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                PrivacyActivity.launchPrivacy(getContext(),0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#7A46FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        spanStr.setSpan(ageSpan, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(privacySpan, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setText(spanStr);
    }

    @Override
    public void show() {
        super.show();
        refreshView();
    }
}
