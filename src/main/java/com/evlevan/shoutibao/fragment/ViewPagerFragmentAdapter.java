/*
 * FragmentPagerAdapter over two parallel lists: position n yields the nth fragment and the nth
 * title. The page count comes from the fragment list alone, so the titles list needs at least as
 * many entries, or getPageTitle throws IndexOutOfBoundsException for the extra positions.
 */
package com.evlevan.shoutibao.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages fragments; the titles are the TabLayout's tab texts.
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;
	private List<String> titles;

	public ViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> list, List<String> titles) {
		super(fm);
		this.list = list;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
