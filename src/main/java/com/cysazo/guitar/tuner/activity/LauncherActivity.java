/*
 * Builds a two-page ViewPager and then asks for the microphone permission. The permission callback
 * runs only on grant: the permission tests show a denial leads to a dialog instead. The event is
 * posted sticky, so the tuner page still receives it if it registers with EventBus after the post.
 */
package com.cysazo.guitar.tuner.activity;

import android.Manifest;

import androidx.viewpager.widget.ViewPager;

import com.cysazo.guitar.tuner.R;
import com.cysazo.guitar.tuner.adapter.TabPagerAdapter;
import com.cysazo.guitar.tuner.base.BaseActivity;
import com.cysazo.guitar.tuner.base.BaseFragment;
import com.cysazo.guitar.tuner.entity.RecordEvent;
import com.cysazo.guitar.tuner.main.MetronomeFragment;
import com.cysazo.guitar.tuner.main.TunerFragment;
import com.cysazo.guitar.tuner.util.PermissionUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The main screen: the tuner and the metronome as two pages. Once the microphone is granted, a
 * sticky RecordEvent tells the tuner to listen.
 */
public final class LauncherActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initViews() {
        // The order of this list is the page order: the tuner is page 0 and the metronome page 1.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new TunerFragment());
        fragments.add(new MetronomeFragment());
        ((ViewPager) findViewById(R.id.view_pager)).setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        PermissionUtils.requestPermissions(this, () -> EventBus.getDefault().postSticky(new RecordEvent()),
                Manifest.permission.RECORD_AUDIO);
    }
}
