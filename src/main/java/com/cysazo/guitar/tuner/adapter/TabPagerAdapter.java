/*
 * Serves a fixed list of fragments to a ViewPager by position, with the page count equal to the
 * list size and titles taken from the titles list only when it matches that size.
 */
package com.cysazo.guitar.tuner.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cysazo.guitar.tuner.base.BaseFragment;

import java.util.ArrayList;

/**
 * 选项卡ViewPager适配器
 */

public class TabPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<BaseFragment> fragments;
	private ArrayList<String> titles;

	public TabPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		if (fragments == null) {
			this.fragments = new ArrayList<>();
		}
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (titles != null && titles.size() == fragments.size()) {
			return titles.get(position);
		}
		return super.getPageTitle(position);
	}
}
