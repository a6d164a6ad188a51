/*
 * Immutable: the label view, the resource id res and the frequency in hertz are set once in the
 * constructor and only read afterwards, so one instance per string can be built up front and kept.
 */
package com.cysazo.guitar.tuner.entity;

import android.widget.TextView;

/**
 * One guitar string: its label, its reference tone and its target frequency.
 */
public class SyllableModel {
    private final TextView view;
    private final int res;
    private final double hz;

    public SyllableModel(TextView view, int res, double hz) {
        this.view = view;
        this.res = res;
        this.hz = hz;
    }

    public TextView getView() {
        return view;
    }

    public int getRes() {
        return res;
    }

    public double getHz() {
        return hz;
    }
}
