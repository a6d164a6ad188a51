/*
 * Runs a tuner page: lazyInit builds six string models, each pairing a view, a sound resource and
 * a target frequency, and wires their clicks, the top bar and a mode switch. A tapped string
 * becomes selectedSyllable, and onActionReady plays its reference sound and highlights it. Each
 * RecordEvent starts a microphone thread whose frequency callback updates the chart and, for a
 * matching string, either highlights it while the switch is on or plays a confirmation sound for
 * the selected string. Views are looked up through a per-id cache that is emptied in
 * onDestroyView.
 */
package com.cysazo.guitar.tuner.main;

import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.cysazo.guitar.tuner.R;
import com.cysazo.guitar.tuner.ViewIds;
import com.cysazo.guitar.tuner.activity.MineActivity;
import com.cysazo.guitar.tuner.common.CommonFragment;
import com.cysazo.guitar.tuner.entity.RecordEvent;
import com.cysazo.guitar.tuner.entity.SyllableModel;
import com.cysazo.guitar.tuner.util.RecordPlayThread;
import com.cysazo.guitar.tuner.view.InstrumentChar;

import kotlin.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public final class TunerFragment extends CommonFragment {
	private final ArrayList<SyllableModel> syllables = new ArrayList<>();
	private MediaPlayer player;
	private RecordPlayThread recordPlayThread;
	private SyllableModel selectedSyllable;
	/**
	 * Maps view id to View; filled lazily by findCachedView and emptied in onDestroyView so views
	 * of a destroyed layout are not reused.
	 */
	private HashMap viewCache;

	public static final void setSelectedSyllable(TunerFragment fragment, SyllableModel model) {
		fragment.selectedSyllable = model;
	}

	public static final void refreshTuning(TunerFragment fragment) {
		fragment.requestAction();
	}

	private final boolean isPitchMatch(double currentHz, double targetHz) {
		// Both values are rounded half-up to one decimal before comparing. Example: 329.84 Hz
		// becomes 329.8 and matches target 329.6 with a gap of 0.2, while 330.0 Hz gives a gap of
		// 0.4 and does not. The six targets are at least 27 Hz apart, so at most one string can
		// match a reading.
		double current = new BigDecimal(currentHz).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		double target = new BigDecimal(targetHz).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		return Math.abs(current - target) < 0.3d;
	}

	private final void dimOtherSyllables(TextView activeView) {
		for (SyllableModel model : syllables) {
			if (model.getView() != activeView) {
				// Background level 0 with white text is the idle look; playSyllable uses level 1
				// and the detection callback uses level 2.
				model.getView().getBackground().setLevel(0);
				model.getView().setTextColor(Color.WHITE);
			}
		}
	}

	private final void releasePlayer() {
		try {
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				player.release();
				player = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放当前音调
	 */
	private final void playSyllable(SyllableModel model) {
		SwitchCompat compat = (SwitchCompat) findCachedView(ViewIds.switch_main1);
		// Turning the switch off fires its listener, which resets every string; doing it before
		// the highlight below keeps that reset from undoing it.
		if (compat.isChecked()) {
			compat.setChecked(false);
		}
		model.getView().getBackground().setLevel(1);
		model.getView().setTextColor(Color.parseColor("#606060"));
		((InstrumentChar) findCachedView(ViewIds.instrument_char)).insertValues(model.getHz());
		releasePlayer();
		// MediaPlayer.create returns null when it cannot prepare the resource, hence the null
		// checks before use.
		player = MediaPlayer.create(getContext(), model.getRes());
		if (player != null) {
			player.setLooping(false);
		}
		if (player != null) {
			player.start();
		}
	}

	/**
	 * Sticky, so an event posted before registration is still delivered once registered. Each
	 * event stops the previous thread, then opens a new AudioRecord and starts a new thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public final void doRecordEvent(RecordEvent event) {
		System.out.println("doRecordEvent" + event);
		if (recordPlayThread != null) {
			recordPlayThread.interrupt();
		}
		// Microphone, 44100 Hz, mono, 16-bit PCM. The buffer is 44100*6 = 264600 bytes, about 3 s
		// at 88200 bytes/s.
		int recordSampleRate = 44100;
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		int minBufferSize = AudioRecord.getMinBufferSize(recordSampleRate, AudioFormat.CHANNEL_IN_MONO, audioFormat);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, recordSampleRate, AudioFormat.CHANNEL_IN_MONO, audioFormat, recordSampleRate * 6);
		recordPlayThread = new RecordPlayThread(audioRecord, recordSampleRate, minBufferSize);
		recordPlayThread.setDataCallBack(new RecordPlayThread.DataCallBack() {
			@Override
			public final void onDataCallBack(double hz) {
				// Readings are dropped while the page is hidden or not resumed, so nothing is
				// drawn or played in the background.
				if (!TunerFragment.this.isPageVisible() || !TunerFragment.this.isResumed())
					return;
				((InstrumentChar) findCachedView(ViewIds.instrument_char)).updateView(hz);

				for (SyllableModel model : syllables) {
					if (!isPitchMatch(hz, model.getHz()))
						continue;
					// While the switch is on, a matching string is highlighted at level 2 and no
					// sound plays, and the loop moves on to the next string.
					if (((SwitchCompat) findCachedView(ViewIds.switch_main1)).isChecked()) {
						model.getView().getBackground().setLevel(2);
						model.getView().setTextColor(Color.WHITE);
						continue;
					}
					// With the switch off, only a match on the selected string plays the
					// confirmation sound, and each matching reading stops and restarts it.
					if (model == selectedSyllable) {
						releasePlayer();
						player = MediaPlayer.create(getContext(), R.raw.correct);
						if (player != null) {
							player.setLooping(false);
						}
						if (player != null) {
							player.start();
						}
					}
				}
			}
		});
		recordPlayThread.start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main1;
	}

	@Override
	protected void initViews() {
		super.initViews();
		registerEventBus();
	}

	@Override
	protected void lazyInit() {
		((QMUITopBarLayout) findCachedView(ViewIds.top_bar)).setTitle("吉他调音器");
		((QMUITopBarLayout) findCachedView(ViewIds.top_bar)).addLeftImageButton(R.mipmap.ic_main1_setting, R.id.top_bar_left_image)
				.setOnClickListener(view -> org.jetbrains.anko.c.a.c(requireActivity(), MineActivity.class, new Pair[0]));
		((SwitchCompat) findCachedView(ViewIds.switch_main1)).setOnCheckedChangeListener((buttonView, isChecked) -> {
			// Every string is reset on any toggle; turning the switch on also drops the selection
			// and sets the chart to 0.0, so no confirmation sound can play.
			dimOtherSyllables(null);
			TextView textView;
			int color;
			if (isChecked) {
				selectedSyllable = null;
				((InstrumentChar) findCachedView(ViewIds.instrument_char)).insertValues(0.0);
				textView = (TextView) findCachedView(ViewIds.tv_switch_main1);
				color = Color.parseColor("#09E021");
			} else {
				textView = (TextView) findCachedView(ViewIds.tv_switch_main1);
				color = Color.WHITE;
			}
			textView.setTextColor(color);
			notifyStateChanged();
		});
		QMUIAlphaTextView textView = (QMUIAlphaTextView) findCachedView(ViewIds.tv_string1);
		// Each model pairs a string view with its reference sound and its target frequency in Hz,
		// which isPitchMatch compares readings against.
		syllables.add(new SyllableModel(textView, R.raw.g1e5, 329.6d));
		QMUIAlphaTextView textView2 = (QMUIAlphaTextView) findCachedView(ViewIds.tv_string2);
		syllables.add(new SyllableModel(textView2, R.raw.g2b5, 246.9d));
		QMUIAlphaTextView textView3 = (QMUIAlphaTextView) findCachedView(ViewIds.tv_string3);
		syllables.add(new SyllableModel(textView3, R.raw.g3g5, 196.0d));
		QMUIAlphaTextView textView4 = (QMUIAlphaTextView) findCachedView(ViewIds.tv_string4);
		syllables.add(new SyllableModel(textView4, R.raw.g4d5, 146.8d));
		QMUIAlphaTextView textView5 = (QMUIAlphaTextView) findCachedView(ViewIds.tv_string5);
		syllables.add(new SyllableModel(textView5, R.raw.g5a5, 110.0d));
		QMUIAlphaTextView textView6 = (QMUIAlphaTextView) findCachedView(ViewIds.tv_string6);
		syllables.add(new SyllableModel(textView6, R.raw.g6e5, 82.4d));
		for (SyllableModel model : syllables) {
			model.getView().setOnClickListener(new SyllableClickListener(model, this));
		}
	}

	@Override
	protected void onActionReady() {
		super.onActionReady();
		// With no selection nothing plays; otherwise the selected string is played and highlighted
		// and every other string is reset.
		if (selectedSyllable != null) {
			playSyllable(selectedSyllable);
			dimOtherSyllables(selectedSyllable.getView());
		}
	}

	@Override
	public void onDestroy() {
		// The player is released and the recording stopped before super.onDestroy, so no tone
		// keeps playing and the microphone is let go after the page is gone.
		releasePlayer();
		if (recordPlayThread != null) {
			recordPlayThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearViewCache();
	}

	public void clearViewCache() {
		HashMap map = viewCache;
		if (map != null) {
			map.clear();
		}
	}

	public View findCachedView(int i) {
		if (viewCache == null) {
			viewCache = new HashMap();
		}
		View createView = (View) viewCache.get(i);
		// A miss, including a cached null, falls through to findViewById on the current root view;
		// with no root view yet, null is returned and nothing is cached.
		if (createView == null) {
			View it = getView();
			if (it == null)
				return null;

			View findViewById = it.findViewById(i);
			createView = findViewById;
			viewCache.put(i, findViewById);
			return createView;
		}
		return createView;
	}
}
