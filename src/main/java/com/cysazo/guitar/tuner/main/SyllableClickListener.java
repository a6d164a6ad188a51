/*
 * Click handler for one tuner string view: it stores its model as the fragment's selected
 * syllable, then asks the fragment to refresh through requestAction.
 */
package com.cysazo.guitar.tuner.main;

import android.view.View;

import com.cysazo.guitar.tuner.entity.SyllableModel;

final class SyllableClickListener implements View.OnClickListener {
	final SyllableModel model;
	final TunerFragment fragment;

	SyllableClickListener(SyllableModel model, TunerFragment fragment) {
		this.model = model;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		TunerFragment.setSelectedSyllable(this.fragment, this.model);
		TunerFragment.refreshTuning(this.fragment);
	}
}
