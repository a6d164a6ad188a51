/*
 * Exercises the tuner page of LauncherActivity. feed installs a synthetic tone as the input of
 * every AudioRecord, a posted RecordEvent starts a recording, and the real RecordPlayThread
 * analyses the samples on its own thread while waitFor polls and idles the main looper. The checks
 * cover string marks (drawable level and text colour), auto mode, the chime when the selected
 * string is in tune, how many recorder threads are alive, and the detector's accuracy read
 * straight from its callback. setUp registers a 1000 ms length for each raw sound, so the shadow
 * MediaPlayer can take them as data sources.
 */
package com.cysazo.guitar.tuner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.cysazo.guitar.tuner.activity.LauncherActivity;
import com.cysazo.guitar.tuner.activity.MineActivity;
import com.cysazo.guitar.tuner.entity.RecordEvent;
import com.cysazo.guitar.tuner.main.TunerFragment;
import com.cysazo.guitar.tuner.util.RecordPlayThread;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TunerTest {
    /**
     * The view ids of strings 1 to 6; string(n) reads index n - 1.
     */
    private static final int[] STRINGS = {R.id.tv_string1, R.id.tv_string2, R.id.tv_string3,
            R.id.tv_string4, R.id.tv_string5, R.id.tv_string6};
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity activity;

    /** Serves each recording a tone with two overtones (silence at 0 Hz) for the given samples, then fails. */
    private static void feed(double hz, int samples) {
        // Keyed by identity so that each AudioRecord gets its own source with its own position.
        // The map is synchronized because the provider may be called from recorder threads. Each
        // call installs a fresh provider, so recordings made after it hear the new tone.
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = Collections.synchronizedMap(new IdentityHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            int position;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Once the given count has been served, every read returns -1; with feed(0, 0) the
                // very first read does.
                if (position >= samples) {
                    return -1;
                }
                // Each call fills the whole requested size, so the last call may run past samples
                // by up to size - 1 samples.
                for (int i = 0; i < size; i++, position++) {
                    // The phase is computed at 44100 samples per second; at 110 Hz one period is
                    // 44100 / 110, about 401 samples. When hz is 0 the phase stays 0 and every
                    // sample is silence.
                    double t = 2 * Math.PI * hz * position / 44100;
                    // The amplitudes add up to at most 6000 + 3000 + 1500 = 10500, well inside the
                    // short range, so the cast never wraps.
                    data[offset + i] = (short) (6000 * Math.sin(t) + 3000 * Math.sin(2 * t) + 1500 * Math.sin(3 * t));
                }
                return size;
            }
        }));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 200 rounds of 25 ms, about 5 s, and returns quietly on timeout; callers
        // make their own assertions afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Runs the work the recorder thread posted to the main looper, such as view updates,
            // so the condition can change.
            ShadowLooper.idleMainLooper();
        }
    }

    @Before
    public void setUp() {
        for (int res : new int[]{R.raw.g1e5, R.raw.g2b5, R.raw.g3g5, R.raw.g4d5, R.raw.g5a5, R.raw.g6e5, R.raw.correct}) {
            ShadowMediaPlayer.addMediaInfo(source(res), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Recordings made during launch fail at once and detect nothing until a test feeds its own
        // tone.
        feed(0, 0);
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private DataSource source(int res) {
        // The android.resource form of URI that the fragment's player is expected to use as its
        // data source.
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + res);
    }

    private TextView string(int number) {
        return activity.findViewById(STRINGS[number - 1]);
    }

    private SwitchCompat autoSwitch() {
        return activity.findViewById(R.id.switch_main1);
    }

    private MediaPlayer player() throws Exception {
        Field field = TunerFragment.class.getDeclaredField("player");
        field.setAccessible(true);
        // Fragment 0 is the tuner page; the private field name must match, or getDeclaredField
        // throws.
        return (MediaPlayer) field.get(activity.getSupportFragmentManager().getFragments().get(0));
    }

    @Test
    public void tappingAStringPlaysItsToneMarksItAndLeavesAutoMode() throws Exception {
        // Auto mode is switched on first so the checks below can show that a tap turns it off.
        autoSwitch().setChecked(true);
        string(6).performClick();
        string(5).performClick();
        for (int number = 1; number <= 6; number++) {
            // Level 1 marks a string picked by tap, level 2 one matched in auto mode; only the
            // tapped string turns grey and the rest stay white.
            assertEquals(number == 5 ? 1 : 0, string(number).getBackground().getLevel());
            assertEquals(number == 5 ? Color.parseColor("#606060") : Color.WHITE, string(number).getCurrentTextColor());
        }
        assertFalse(autoSwitch().isChecked());
        assertEquals(source(R.raw.g5a5), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
    }

    @Test
    public void autoModeMarksOnlyTheStringThatTheLiveTonesMatches() throws InterruptedException {
        autoSwitch().setChecked(true);
        assertEquals(Color.parseColor("#09E021"), ((TextView) activity.findViewById(R.id.tv_switch_main1)).getCurrentTextColor());
        feed(110.0, 44100);
        // A new sticky event starts a recording that reads the tone just fed.
        EventBus.getDefault().postSticky(new RecordEvent());
        // A 110 Hz tone is expected to light string 5 and no other.
        waitFor(() -> string(5).getBackground().getLevel() == 2);
        for (int number = 1; number <= 6; number++) {
            assertEquals(number == 5 ? 2 : 0, string(number).getBackground().getLevel());
        }
        autoSwitch().setChecked(false);
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.tv_switch_main1)).getCurrentTextColor());
        assertEquals(0, string(5).getBackground().getLevel());
    }

    @Test
    public void manualModeChimesWhenTheSelectedStringIsInTune() throws Exception {
        // String 4 is picked by hand, and a steady 146.8 Hz tone is expected to count as in tune
        // for it.
        string(4).performClick();
        feed(146.8, 44100);
        EventBus.getDefault().postSticky(new RecordEvent());
        waitFor(() -> {
            try {
                return source(R.raw.correct).equals(shadowOf(player()).getDataSource());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(source(R.raw.correct), shadowOf(player()).getDataSource());
    }

    private static long recorders() {
        // Counts the live RecordPlayThread instances among all threads in the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(RecordPlayThread.class::isInstance).count();
    }

    @Test
    public void aNewRecordingStopsTheOldOneAndClosingStopsTheLast() throws InterruptedException {
        // With Integer.MAX_VALUE samples the reads never end, so a recorder stays alive until it
        // is stopped.
        feed(110.0, Integer.MAX_VALUE);
        TunerFragment tuner = (TunerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Two events in a row: the second is expected to stop the first, leaving exactly one
        // thread.
        tuner.doRecordEvent(new RecordEvent());
        tuner.doRecordEvent(new RecordEvent());
        waitFor(() -> recorders() == 1);
        assertEquals(1, recorders());
        // Destroying the activity is expected to stop the remaining recorder.
        controller.pause().stop().destroy();
        waitFor(() -> recorders() == 0);
        assertEquals(0, recorders());
    }

    @Test
    public void theSettingsIconOpensTheSettingsPage() {
        activity.findViewById(R.id.top_bar_left_image).performClick();
        assertEquals(MineActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private List<Double> listen(double hz, int samples) throws InterruptedException {
        feed(hz, samples);
        List<Double> readings = new ArrayList<>();
        int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Arguments: the recording, 44100 samples per second and the platform's minimum buffer
        // size as the read size. The recording itself gets a buffer of six seconds' worth of
        // bytes.
        RecordPlayThread thread = new RecordPlayThread(new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 44100 * 6), 44100, minBufferSize);
        // Every detected frequency is added to the list.
        thread.setDataCallBack(readings::add);
        thread.start();
        // The recording fails after its samples, which ends the loop.
        thread.join(10000);
        // The join has a 10 s limit, so isAlive being false shows the loop really ended and the
        // wait did not just time out.
        assertFalse(thread.isAlive());
        // Runs anything the thread posted to the main looper before the list is returned.
        ShadowLooper.idleMainLooper();
        return readings;
    }

    @Test
    public void theDetectorIsAccurateToATenthOfAHertzAndSilentOnSilence() throws InterruptedException {
        // Three tones spread across the range; every reading must lie within 0.1 Hz of the tone
        // fed.
        for (double hz : new double[]{82.4, 329.6, 987.8}) {
            List<Double> readings = listen(hz, 44100);
            assertFalse(readings.isEmpty());
            for (double reading : readings) {
                assertEquals(hz, reading, 0.1);
            }
        }
        // All-zero input must give no reading at all.
        assertTrue(listen(0, 44100).isEmpty());
    }
}
