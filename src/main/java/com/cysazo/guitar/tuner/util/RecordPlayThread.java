/*
 * Runs on its own thread. It fills a block of 16-bit samples from the AudioRecord, passes it to
 * detectPitch, and posts any nonzero result to a main-thread Handler so the callback may touch
 * views. The thread owns the AudioRecord from start to finish: it starts recording, and on every
 * exit path stops and releases it. Each listening session therefore needs a new AudioRecord and a
 * new thread.
 */
package com.cysazo.guitar.tuner.util;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

/**
 * Reads the microphone and finds the fundamental frequency of each block of sound. Each reading
 * goes to the callback on the main thread. The loop ends when the thread is interrupted or the
 * recording cannot be read.
 */
public class RecordPlayThread extends Thread {
    /**
     * Samples in one block: the longest lag sought (a period at MIN_HZ) plus the compared window.
     */
    private static final int BLOCK_SIZE = 4096;
    /**
     * For example, at 44100 Hz these bounds give a shortest lag of 40 samples (44100 / 1100) and a
     * longest of 631 (44100 / 70 + 1).
     */
    private static final double MIN_HZ = 70;
    private static final double MAX_HZ = 1100;
    /**
     * Quieter blocks than this RMS (in 16-bit units) are silence and give no reading.
     */
    private static final double SILENCE_RMS = 200;
    /**
     * Cutoff on the normalized difference. A lower value demands a cleaner period and gives fewer
     * readings; a higher one accepts noisier blocks.
     */
    private static final double THRESHOLD = 0.15;

    private final AudioRecord audioRecord;
    private final int sampleRate;
    private final int minBufferSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Not volatile. run copies it into a local before posting, so each posted lambda holds one
     * fixed callback.
     */
    private DataCallBack dataCallBack;

    public RecordPlayThread(AudioRecord audioRecord, int sampleRate, int minBufferSize) {
        this.audioRecord = audioRecord;
        this.sampleRate = sampleRate;
        this.minBufferSize = minBufferSize;
    }

    public void setDataCallBack(DataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
    }

    @Override
    public void run() {
        // At least BLOCK_SIZE samples. minBufferSize is in bytes, two per 16-bit sample, so a
        // larger device minimum makes the block grow to match.
        short[] block = new short[Math.max(BLOCK_SIZE, minBufferSize / 2)];
        try {
            audioRecord.startRecording();
            while (!isInterrupted()) {
                int filled = 0;
                // read may return fewer samples than asked, so the loop keeps reading until the
                // block is full.
                while (filled < block.length) {
                    int read = audioRecord.read(block, filled, block.length - filled);
                    // A zero or negative count is an error code. Returning here still runs the
                    // finally block, which stops and releases the record.
                    if (read <= 0 || isInterrupted()) {
                        return;
                    }
                    filled += read;
                }
                double hz = detectPitch(block, sampleRate);
                // Taking a local copy means a setDataCallBack(null) made after this line cannot
                // reach the posted lambda.
                DataCallBack callBack = dataCallBack;
                if (hz > 0 && callBack != null) {
                    // The reading is posted, not called, so the callback always runs on the main
                    // thread and never blocks the next read.
                    mainHandler.post(() -> callBack.onDataCallBack(hz));
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            try {
                // stop throws if recording never began, for example when startRecording failed.
                // That throw is ignored so release still runs.
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
        }
    }

    /**
     * The YIN method: the first lag whose normalized difference dips under the threshold, refined
     * between samples by a parabola through its neighbours. Returns 0 for silence or no pitch.
     */
    private static double detectPitch(short[] samples, int sampleRate) {
        // The sum is kept in double because 4096 full-scale samples squared, about 4.4e12, would
        // overflow an int.
        double energy = 0;
        for (short sample : samples) {
            energy += sample * (double) sample;
        }
        // Example: a block that stays at ±150 has an RMS of 150, below 200, so it counts as
        // silence and returns 0.
        if (Math.sqrt(energy / samples.length) < SILENCE_RMS) {
            return 0;
        }
        int minLag = (int) (sampleRate / MAX_HZ);
        int maxLag = (int) (sampleRate / MIN_HZ) + 1;
        // Every lag is compared over the same window length so the sums are comparable. The
        // largest index read is (window - 1) + (maxLag + 1), which is samples.length - 1. At 44100
        // Hz with 4096 samples, window = 4096 - 631 - 1 = 3464.
        int window = samples.length - maxLag - 1;
        if (window <= 0) {
            return 0;
        }
        // diff[0] stays 0. Lags 1 through maxLag + 1 are filled, so the parabola step can always
        // read diff[lag + 1].
        double[] diff = new double[maxLag + 2];
        for (int lag = 1; lag <= maxLag + 1; lag++) {
            double sum = 0;
            for (int i = 0; i < window; i++) {
                double delta = samples[i] - samples[i + lag];
                sum += delta * delta;
            }
            diff[lag] = sum;
        }
        // Cumulative mean normalized difference: normalized[lag] = diff[lag] * lag / (diff[1] + …
        // + diff[lag]), with normalized[0] fixed at 1. A running sum of 0 means a flat block,
        // which is set to 1 so it never counts as a dip.
        double running = 0;
        double[] normalized = new double[maxLag + 1];
        normalized[0] = 1;
        for (int lag = 1; lag <= maxLag; lag++) {
            running += diff[lag];
            normalized[lag] = running == 0 ? 1 : diff[lag] * lag / running;
        }
        // Starting at minLag rules out pitches above MAX_HZ. The first lag under the threshold
        // wins, which favours the true period over its multiples, since those dip later.
        for (int lag = minLag; lag < maxLag; lag++) {
            if (normalized[lag] < THRESHOLD) {
                // Follows the dip down to its local minimum before refining, so the estimate is
                // not taken on the dip's falling edge.
                while (lag + 1 < maxLag && normalized[lag + 1] < normalized[lag]) {
                    lag++;
                }
                double before = diff[lag - 1];
                double at = diff[lag];
                double after = diff[lag + 1];
                double curve = before - 2 * at + after;
                // Vertex of the parabola through diff at lag - 1, lag and lag + 1, as a fraction
                // of a sample. A zero curvature means the three points lie on a straight line, so
                // no shift is applied.
                double shift = curve == 0 ? 0 : (before - after) / (2 * curve);
                // Example: at 44100 Hz, a minimum at lag 535 with a shift of 0.2 gives 44100 /
                // 535.2 ≈ 82.40 Hz.
                return sampleRate / (lag + shift);
            }
        }
        // No lag dipped under the threshold: the block has no clear period.
        return 0;
    }

    /**
     * Receives each reading in hertz on the main thread. It is never called with 0.
     */
    public interface DataCallBack {
        void onDataCallBack(double hz);
    }
}
