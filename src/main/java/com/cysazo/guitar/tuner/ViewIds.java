/*
 * Gives screens one class to take view ids from. Each field copies an R.id value, so it follows
 * changes to the layouts, and a removed id breaks the build at the matching field. Nothing here is
 * computed or changed at run time. Ids that differ only in spelling, such as topBar, top_bar and
 * top_bar_main2, are separate ids and are not interchangeable. The activities shown here look up
 * R.id.topBar directly rather than through this class.
 */
package com.cysazo.guitar.tuner;

/**
 * The view ids the screens look up, each the R.id of the same name.
 */
public final class ViewIds {
    public static final int adContainer = R.id.adContainer;
    public static final int btn_rhythm_close = R.id.btn_rhythm_close;
    public static final int fl_main2_sb = R.id.fl_main2_sb;
    public static final int fl_main2_start = R.id.fl_main2_start;
    public static final int instrument_char = R.id.instrument_char;
    public static final int iv_main2_thumb = R.id.iv_main2_thumb;
    public static final int iv_vip = R.id.iv_vip;
    public static final int ll_main2_rhythm = R.id.ll_main2_rhythm;
    public static final int qib_main2_start = R.id.qib_main2_start;
    public static final int recycler_mine = R.id.recycler_mine;
    public static final int seek_bar_main2_bpm = R.id.seek_bar_main2_bpm;
    public static final int seek_bar_main2_vol = R.id.seek_bar_main2_vol;
    public static final int switch_main1 = R.id.switch_main1;
    public static final int topBar = R.id.topBar;
    public static final int top_bar = R.id.top_bar;
    public static final int top_bar_main2 = R.id.top_bar_main2;
    public static final int tv_main2_bpm = R.id.tv_main2_bpm;
    public static final int tv_main2_bpm_dial = R.id.tv_main2_bpm_dial;
    public static final int tv_main2_rhythm = R.id.tv_main2_rhythm;
    public static final int tv_main2_vol = R.id.tv_main2_vol;
    public static final int tv_personal = R.id.tv_personal;
    public static final int tv_string1 = R.id.tv_string1;
    public static final int tv_string2 = R.id.tv_string2;
    public static final int tv_string3 = R.id.tv_string3;
    public static final int tv_string4 = R.id.tv_string4;
    public static final int tv_string5 = R.id.tv_string5;
    public static final int tv_string6 = R.id.tv_string6;
    public static final int tv_switch_main1 = R.id.tv_switch_main1;
    public static final int webView = R.id.webView;
    public static final int wheel_view1 = R.id.wheel_view1;
    public static final int wheel_view2 = R.id.wheel_view2;
}
