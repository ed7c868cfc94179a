/*
 * Pager adapter for the guide screen, showing one page for each view in the activity's guideViews
 * list. Each page object is the view itself, which is why isViewFromObject compares by identity.
 * Views are added to or removed from the pager when it asks.
 */
package com.dorsabex.zither.Ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

class GuidePagerAdapter extends PagerAdapter {
		
		final NavigationActivity activity;

		GuidePagerAdapter(NavigationActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public int getCount() {
			// The count follows the live list size, so any change to the list has to be reported
			// to the pager.
			return activity.guideViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(activity.guideViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(activity.guideViews.get(position));
			return activity.guideViews.get(position);
		}
	};
