/*
 * Base for the app's fragments: N inflates the layout from getLayoutId, binds ButterKnife to it
 * and then calls initViews, while Y calls lazyInit on its first run only. It also routes request
 * code 1025 to a hook and on destroy leaves EventBus and cancels its dialogs.
 */
package com.cysazo.guitar.tuner.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseFragment extends com.qmuiteam.qmui.arch.c {
	protected Activity activity;
	protected Context context;
	private boolean firstLoad = true;
	private QMUITipDialog tipDialog;
	private QMUITipDialog loadingDialog;

	/* ------------------
	 * ButterKnife
	 * ------------------
	 */
	@Override
	protected View N() {
		activity = getActivity();
		this.context = getContext();
		//绑定布局
		View view = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
		//绑定ButterKnife
		ButterKnife.bind(this, view);
		//绑定成功后再初始化布局
		initViews();

		return view;
	}

	@Override
	protected void Y(View view) {
		super.Y(view);
		//第一次加载数据
		if (firstLoad) {
			lazyInit();
			firstLoad = false;
		}
	}

	/**
	 * 当前布局的id
	 */
	protected abstract int getLayoutId();

	/**
	 * 初始化UI操作，比如设置监听器等等操作
	 */
	protected void initViews() {
	}

	/**
	 * 第一次加载数据
	 */
	protected void lazyInit() {
	}

	protected void registerEventBus() {
		// Guarded as in BaseActivity, since EventBus throws when the same subscriber registers
		// twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	protected void onSystemPermissionReturned() {
		System.out.println("BaseFragment-turnSystemPermissionBack");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1025) {
			onSystemPermissionReturned();
		}
	}

	@Override
	public void onDestroy() {
		//解除订阅
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
		if (tipDialog != null) {
			tipDialog.cancel();
			tipDialog = null;
		}
	}
}
