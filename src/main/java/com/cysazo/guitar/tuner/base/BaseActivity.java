/*
 * Base for the app's activities: onCreate sets the status bar style, the enter transition and the
 * layout, binds ButterKnife views, then calls initViews, while finish plays the back transition.
 * It also offers short self-closing tip dialogs and one loading dialog, routes request code 1025
 * from onActivityResult to a hook, and on destroy leaves EventBus and cancels both dialogs.
 */
package com.cysazo.guitar.tuner.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.cysazo.guitar.tuner.R;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public abstract class BaseActivity extends com.qmuiteam.qmui.arch.b {
	protected Activity activity;
	protected Context context;
	private QMUITipDialog loadingDialog;
	private QMUITipDialog tipDialog;

	protected void beforeCreate() {
	}

	protected boolean isTransparentStatusBar() {
		return false;
	}

	protected void registerEventBus() {
		// The isRegistered check makes repeated calls harmless, since EventBus throws when the
		// same subscriber registers twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	protected abstract int getLayoutId();

	protected abstract void initViews();

	/**
	 * The tip closes itself 1000 ms later through the view's handler. Each pending dismiss closes
	 * the tip it was posted for, even after a newer tip has replaced tipDialog.
	 */
	protected void showSuccessTip(View view, String msg) {
		QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
		builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
		builder.setTipWord(msg);
		QMUITipDialog dialog = tipDialog = builder.create();
		tipDialog.show();
		view.postDelayed(() -> dismissTipDialog(dialog), 1000);
	}

	protected void showErrorTip(View view, String msg) {
		QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
		builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
		builder.setTipWord(msg);
		QMUITipDialog dialog = tipDialog = builder.create();
		tipDialog.show();
		view.postDelayed(() -> dismissTipDialog(dialog), 1000);
	}

	protected void showLoadingDialog(String msg) {
		// Any loading dialog still shown is dismissed first, so a new call does not stack a second
		// one over it.
		dismissLoadingDialog();
		QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
		builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
		builder.setTipWord(msg);
		loadingDialog = builder.create();
		loadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void dismissTipDialog(QMUITipDialog dialog) {
		// A tip may already be closed, for example canceled in onDestroy, so dismiss is called
		// only while it still shows.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	protected void onSystemPermissionReturned() {
		System.out.println("BaseActivity-turnSystemPermissionBack");
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is applied after super.finish so it replaces the default animation for
		// this close.
		overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code gets only the superclass handling.
		if (requestCode == 1025) {
			onSystemPermissionReturned();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isTransparentStatusBar()) {
			QMUIStatusBarHelper.translucent(this);
		} else {
			QMUIStatusBarHelper.setStatusBarLightMode(this);
		}
		context = this;
		activity = BaseActivity.this;
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		// beforeCreate runs before the layout is set, and initViews only after ButterKnife.bind,
		// so bound fields are filled when subclasses use them.
		beforeCreate();
		setContentView(getLayoutId());
		//绑定ButterKnife
		ButterKnife.bind(this);

		initViews();
	}

	@Override
	protected void onDestroy() {
		//解绑注册到EventBus的Activity
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();

		if (tipDialog != null) {
			tipDialog.cancel();
			tipDialog = null;
		}
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}

}
