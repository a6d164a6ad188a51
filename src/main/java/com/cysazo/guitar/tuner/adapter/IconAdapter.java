/*
 * Shows a list of drawable resource ids, one per item_mine row; convert sets each id as the image
 * of that row's iv_item view and keeps no other state.
 */
package com.cysazo.guitar.tuner.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cysazo.guitar.tuner.R;

import java.util.List;

/**
 * 我的图标适配器
 */
public class IconAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

	public IconAdapter(List<Integer> data) {
		super(R.layout.item_mine, data);
	}

	@Override
	protected void convert(BaseViewHolder helper, Integer item) {
		helper.setImageResource(R.id.iv_item, item);
	}
}
