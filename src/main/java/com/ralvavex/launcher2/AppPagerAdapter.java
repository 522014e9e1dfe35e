/*
 * Feeds a ViewPager a fixed list of prebuilt page views, adding each to the container when shown
 * and removing it when dropped.
 */
package com.ralvavex.launcher2;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over the inflated app pages, one view a page.
 */
public class AppPagerAdapter extends PagerAdapter {

	List<View> viewList;

	public AppPagerAdapter(List<View> views) {
		viewList = views;
	}
	@Override
	public int getCount() {
		return viewList.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as its key.
		return view == object;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
