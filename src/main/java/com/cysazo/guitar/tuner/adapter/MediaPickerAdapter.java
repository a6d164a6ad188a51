/*
 * Shows media items as pickable tiles and keeps a selection capped at maxCount. convert draws each
 * tile from its model and from selectedItems, while onItemClick, registered on the adapter itself
 * in the constructor, toggles the tapped item and rebinds that tile.
 */
package com.cysazo.guitar.tuner.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.cysazo.guitar.tuner.R;
import com.cysazo.guitar.tuner.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {

	private final ArrayList<MediaModel> selectedItems;
	private final int maxCount;

	public MediaPickerAdapter(List<MediaModel> data, int maxCount) {
		super(R.layout.item_picker_media, data);
		selectedItems = new ArrayList<>();
		setOnItemClickListener(this);
		this.maxCount = maxCount;
	}

	@Override
	protected void convert(BaseViewHolder helper, MediaModel item) {
		QMUIRadiusImageView2 qv_item = helper.getView(R.id.qiv2_item);
		// Flag 1 items get a fixed drawable centered inside the frame, and every other flag loads
		// the file at getPath with Glide, cropped to fill; flag 0 items also hide the duration
		// text.
		if (item.getFlag() == 1) {
			qv_item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			qv_item.setImageResource(R.drawable.icon_audio);
		} else {
			qv_item.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(getContext()).load(item.getPath()).into(qv_item);
		}
		RadioButton rb_item = helper.getView(R.id.rb_item);
		rb_item.clearFocus();
		// Rows are recycled, so the check state is set on every bind from selectedItems rather
		// than left over from a previous item.
		rb_item.setChecked(selectedItems.contains(item));
		TextView tv_item = helper.getView(R.id.tv_item);
		if (item.getFlag() == 0) {
			tv_item.setVisibility(View.GONE);
		} else {
			tv_item.setVisibility(View.VISIBLE);
			tv_item.setText(item.getDuration());
		}
	}

	/**
	 * Returns the adapter's own list, not a copy; changing it alters the selection but redraws no
	 * tile.
	 */
	public ArrayList<MediaModel> getSelectedItems() {
		return selectedItems;
	}

	@Override
	public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
		MediaModel item = getItem(position);
		if (selectedItems.contains(item)) {
			selectedItems.remove(item);
		} else {
			// With maxCount 3 and three items chosen, tapping a fourth shows the dialog and
			// returns before notifyItemChanged, so nothing changes; tapping one already chosen
			// still removes it.
			if (selectedItems.size() >= maxCount) {//已选数量达到maxCount上限
				String what;
				if (item.getFlag() == 0) {
					what = "张图片";
				} else if (item.getFlag() == 1) {
					what = "个音频";
				} else {
					what = "个视频";
				}
				QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(getContext());
				builder.setMessage("最多" + maxCount + what + "！");
				builder.addAction("确定", (dialog, which) -> dialog.dismiss());
				builder.show();
				return;
			}
			selectedItems.add(item);
		}
		notifyItemChanged(position);
	}
}
