/*
 * Drives the metronome page of the launcher under Robolectric by clicking start and stop, changing
 * the tempo with the seek bar or the dragged thumb, and setting the volume and the rhythm. After
 * each change it advances the paused main looper by fixed spans and checks which sounds the
 * fragment's private SoundPool played, which image the start button shows, and the duration of the
 * animation on fl_main2_sb. That duration tracks the beat interval in milliseconds, so 60000 /
 * bpm. setUp has to switch the pager to page 1 before it reads the sound pool, because every check
 * reads that one fragment.
 */
package com.cysazo.guitar.tuner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysazo.guitar.tuner.activity.LauncherActivity;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MetronomeTest {
    /**
     * Kept so that a test can take the activity through pause, stop and destroy while the
     * metronome is still running.
     */
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity activity;
    /**
     * Shadow of the metronome fragment's own pool: it records every resource played, and
     * tickedWithin clears that record before each window.
     */
    private ShadowSoundPool sounds;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Runs the tasks queued on the main looper so the page switch has taken effect before the
        // fragment list is read.
        ShadowLooper.idleMainLooper();
        // Fragment index 1 is taken to be the metronome page, the same as pager position 1. If the
        // private field is renamed, getDeclaredField throws NoSuchFieldException and every test
        // fails in setUp.
        Field field = activity.getSupportFragmentManager().getFragments().get(1).getClass().getDeclaredField("soundPool");
        field.setAccessible(true);
        sounds = shadowOf((SoundPool) field.get(activity.getSupportFragmentManager().getFragments().get(1)));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Clears the played record, moves the main looper clock forward by millis while running every
     * task that falls due, and reports whether a tick sounded in that span. Consecutive calls
     * therefore measure windows that follow on without overlap.
     */
    private boolean tickedWithin(long millis) {
        sounds.clearPlayed();
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        return sounds.wasResourcePlayed(R.raw.tick);
    }

    private void assertShows(int image) {
        // Compares the resource id the start button's drawable was created from, which is how the
        // start and stop images are told apart.
        assertEquals(image, shadowOf(((ImageView) view(R.id.qib_main2_start)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void startTicksEveryBeatAndStopEndsIt() {
        view(R.id.fl_main2_start).performClick();
        assertTrue(view(R.id.qib_main2_start).isSelected());
        assertShows(R.mipmap.ic_main2_stop);
        assertTrue(sounds.wasResourcePlayed(R.raw.tick));
        // At the default 120 bpm the interval is 60000 / 120 = 500 ms.
        assertEquals(500, view(R.id.fl_main2_sb).getAnimation().getDuration());
        // The first tick sounds on the click itself, so no tick falls in 0 to 400 ms, one falls in
        // 400 to 500 ms when the next beat is due, and one more falls in the following 500 ms.
        assertFalse(tickedWithin(400));
        assertTrue(tickedWithin(100));
        assertTrue(tickedWithin(500));
        view(R.id.fl_main2_start).performClick();
        assertShows(R.mipmap.ic_main2_start);
        // 6000 ms would hold twelve beats at 120 bpm, so silence here shows the stop cancelled the
        // pending beats and did not just skip one.
        assertFalse(tickedWithin(6000));
    }

    @Test
    public void leavingThePageStopsItOnTheNextBeat() {
        view(R.id.fl_main2_start).performClick();
        ((ViewPager) view(R.id.view_pager)).setCurrentItem(0);
        // The switch to page 0 is expected to stop the running metronome by its next beat; 600 ms
        // covers the beat due at 500 ms.
        assertFalse(tickedWithin(600));
        assertFalse(view(R.id.qib_main2_start).isSelected());
        assertShows(R.mipmap.ic_main2_start);
    }

    @Test
    public void aNewTempoRestartsTheRunningMetronomeWithItsInterval() {
        SeekBar bpm = view(R.id.seek_bar_main2_bpm);
        assertEquals("120", ((TextView) view(R.id.tv_main2_bpm)).getText().toString());
        view(R.id.fl_main2_start).performClick();
        // Progress 300 is expected to show as 320 bpm, which is progress plus 20. 60000 / 320 =
        // 187.5, and that is truncated to the 187 ms checked below.
        bpm.setProgress(300);
        // setProgress alone is not expected to restart anything; the restart is expected to happen
        // when the drag ends, so the end of the drag is sent by hand.
        shadowOf(bpm).getOnSeekBarChangeListener().onStopTrackingTouch(bpm);
        assertEquals("320", ((TextView) view(R.id.tv_main2_bpm)).getText().toString());
        assertEquals("320", ((TextView) view(R.id.tv_main2_bpm_dial)).getText().toString());
        assertEquals(187, view(R.id.fl_main2_sb).getAnimation().getDuration());
        // The 10 ms window takes in the tick played on the restart. The 187 ms window that follows
        // then reaches 197 ms, past the next beat due at 187 ms.
        tickedWithin(10);
        assertTrue(tickedWithin(187));
    }

    /**
     * Sends DOWN at y 0, then MOVE and UP at the target y, straight to the thumb view, all with
     * one timestamp, so only the distance moved counts.
     */
    private void dragThumbTo(float y) {
        View thumb = view(R.id.iv_main2_thumb);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : y, 0));
        }
    }

    @Test
    public void theThumbSetsTheIntervalAtBothEnds() {
        // A drag far beyond either end is expected to clamp: upward to 420 bpm, which gives 60000
        // / 420 = 142.86, shown as 142 ms, and downward to 20 bpm, which gives 3000 ms.
        dragThumbTo(-5000);
        assertEquals("420", ((TextView) view(R.id.tv_main2_bpm)).getText().toString());
        view(R.id.fl_main2_start).performClick();
        assertEquals(142, view(R.id.fl_main2_sb).getAnimation().getDuration());
        // Stops the metronome, so the click below starts it again with the tempo set by the next
        // drag.
        view(R.id.fl_main2_start).performClick();
        dragThumbTo(5000);
        assertEquals("20", ((TextView) view(R.id.tv_main2_bpm_dial)).getText().toString());
        view(R.id.fl_main2_start).performClick();
        assertEquals(3000, view(R.id.fl_main2_sb).getAnimation().getDuration());
    }

    @Test
    public void closingTheScreenWhileRunningLeavesNoTickBehind() {
        view(R.id.fl_main2_start).performClick();
        // Destroys the activity while the metronome runs; 3000 ms would hold six beats at 120 bpm,
        // so none may still be queued on the looper.
        controller.pause().stop().destroy();
        assertFalse(tickedWithin(3000));
    }

    @Test
    public void theVolumeBarAndTheSystemVolumeFollowEachOther() {
        // Robolectric's shadow AudioManager stores stream volumes, so a value the app sets can be
        // read back here.
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = view(R.id.seek_bar_main2_vol);
        // setProgress fires the bar's change listener, and that listener is expected to write the
        // value to STREAM_MUSIC.
        volume.setProgress(5);
        assertEquals("5", ((TextView) view(R.id.tv_main2_vol)).getText().toString());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // Imitates the platform's volume-change broadcast. The action and extra are written as
        // plain strings because they are not public constants.
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        // The receiver runs only when the main looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(2, volume.getProgress());
    }

    @Test
    public void aRhythmSelectionIsShownAndCloseHidesTheSheet() throws Exception {
        view(R.id.ll_main2_rhythm).performClick();
        ShadowLooper.idleMainLooper();
        // The rhythm sheet is expected to be the most recently shown dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        WheelView beats = sheet.findViewById(R.id.wheel_view1);
        // getCurrentItem returns the data element itself, so equality with "4" means the wheels
        // hold strings, not numbers.
        assertEquals("4", beats.getCurrentItem());
        assertEquals("4", ((WheelView) sheet.findViewById(R.id.wheel_view2)).getCurrentItem());
        // The picker's own path for a user's scroll: set the value and notify.
        Method scroll = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        scroll.setAccessible(true);
        // Index 2 of the beat wheel is expected to hold "3", so the label reads 3/4 while the
        // second wheel stays at 4.
        scroll.invoke(beats, 2, true);
        assertEquals("3/4", ((TextView) view(R.id.tv_main2_rhythm)).getText().toString());
        sheet.findViewById(R.id.btn_rhythm_close).performClick();
        // One second lets the sheet's hide run to its end before isShowing is checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(sheet.isShowing());
    }
}
