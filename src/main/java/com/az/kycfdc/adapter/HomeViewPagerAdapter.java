/*
 * Feeds a ViewPager from a fixed list: page n is the list's nth fragment, and the page count is
 * the list size, so the order of the list is the order of the pages.
 */
package com.az.kycfdc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pages the given fragments in order. */
public class HomeViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	public HomeViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
