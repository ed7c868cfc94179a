/*
 * Shows a swipeable guide of four full-screen images on first launch, or jumps straight to
 * LoginActivity when the stored "isFirstBoot" flag is true. onCreate reads the flag and, on the
 * guide path, connects a fragment pager adapter to a ViewPager and a circle indicator. The adapter
 * makes one ImgFragment per entry of bootImages and passes it the index and drawable through
 * fragment arguments. Each fragment draws its image and, on the last page only, shows a button
 * bound to FirstBootLoginListener.
 */
package com.dorsabex.zither.Ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorsabex.zither.R;
import com.dorsabex.zither.Utils.SharedPrefsUtils;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

//第一次进入应用的导航界面
public class AcBoot extends FragmentActivity {
	/**
	 * Static, and set to this activity in onCreate; the redirect path uses it as the Context for
	 * preferences and the Intent, then casts it back to Activity to finish.
	 */
	static Context currentActivity;
	private PageIndicator indicator;
	private      ViewPager viewPager;
	private BootPagerAdapter pagerAdapter;
	/**
	 * Sets the page order and count for the guide: getCount returns its length, and the last index
	 * is where ImgFragment shows the enter button.
	 */
	private static int[] bootImages = new int[] {
			R.drawable.boot_img0,
			R.drawable.boot_img1,
			R.drawable.boot_img2,
			R.drawable.boot_img3 };

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		currentActivity = this;
		setContentView(R.layout.boot);
		/**
		 * 获取是否第一次，第一次进入应用显示引导界面
		 * 以后进入应用直接跳转到登录界面
		 */
		boolean guideSeen = (Boolean) SharedPrefsUtils.loadValue(currentActivity, "isFirstBoot", false);
		// Despite the key name, true here means the guide is skipped: the activity opens
		// LoginActivity and finishes without setting up the pager.
		if (guideSeen) {
			Intent login = new Intent(currentActivity,LoginActivity.class);
			currentActivity.startActivity(login);
			((Activity) currentActivity).finish();
		} else {
			// The boot container is made visible only on this path, so the redirect path never
			// shows the pager.
			findViewById(R.id.boot_boot).setVisibility(View.VISIBLE);
			pagerAdapter = new BootPagerAdapter(getSupportFragmentManager());
			viewPager = (ViewPager) findViewById(R.id.boot_pager);
			viewPager.setAdapter(pagerAdapter);
			indicator = (CirclePageIndicator) findViewById(R.id.boot_indicator);
			indicator.setViewPager(viewPager);
		}
	}

	private static class BootPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		public BootPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getIconResId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return bootImages.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Creates a new fragment on each call; with four images, position 3 gets boot_img3 and
			// is the page that shows the button.
			return ImgFragment.newInstance(position, bootImages[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

	}

	public static class ImgFragment extends Fragment {
		private		int position;
		private		int drawableId;
		private		FragmentActivity activity;

		private static ImgFragment newInstance(int position, int drawableId) {
			ImgFragment fragmentFirst = new ImgFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			args.putInt("drawableId", drawableId);
			fragmentFirst.setArguments(args);
			return fragmentFirst;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			position = getArguments() != null ? getArguments().getInt("position") : 1;
			drawableId = getArguments().getInt("drawableId");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			activity = getActivity();
			FrameLayout	view = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.boot_vpi, container, false);
			((ImageView) view.findViewById(R.id.boot_vpi_image)).setImageResource(drawableId);
			ImageView btn = (ImageView) view.findViewById(R.id.boot_vpi_btn);
			// 最后一页显示进入按钮
			if (position == bootImages.length - 1) {
				btn.setVisibility(View.VISIBLE);
				View.OnClickListener listener =  new FirstBootLoginListener(this);
				btn.setOnClickListener(listener);
			}
			return view;
		}
		
		

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		

	}
}
