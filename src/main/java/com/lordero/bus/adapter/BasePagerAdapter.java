/*
 * Supplies a pager with fragments taken in order from a caller-owned list, one per page.
 */
package com.lordero.bus.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 数据适配器
 */
public class BasePagerAdapter extends FragmentPagerAdapter{

	private final List<Fragment> mFragmentList;
	
	public BasePagerAdapter(FragmentManager fm,List<Fragment> mFragmentList) {
		super(fm);
		this.mFragmentList = mFragmentList;
	}

    @Override
	public Fragment getItem(int position) {
		// A null list reports zero pages and returns null for any position.
		return mFragmentList==null?null:mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList==null?0:mFragmentList.size();
	}
}
