/*
 * Tests the two guide screens: the boot pager with its page indicator and enter button, and the
 * animated guide whose GIF frames change over time, each ending on the login screen.
 */
package com.dorsabex.zither.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dorsabex.zither.R;
import com.dorsabex.zither.Utils.SharedPrefsUtils;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

public class GuideTest extends AppTest {
	@Test
	public void bootGuideShowsFourPagesAndIsSeenOnce() throws Exception {
		AcBoot boot = Robolectric.setupActivity(AcBoot.class);
		assertEquals(View.VISIBLE, boot.findViewById(R.id.boot_boot).getVisibility());
		ViewPager pager = boot.findViewById(R.id.boot_pager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		ShadowLooper.idleMainLooper();
		CirclePageIndicator indicator = boot.findViewById(R.id.boot_indicator);
		// The indicator keeps its page in a private field, read by reflection to check it followed
		// the pager to the last page.
		Field currentPage = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
		currentPage.setAccessible(true);
		assertEquals(3, currentPage.getInt(indicator));

		View enter = null;
		// The enter button is looked up on every laid-out page and the visible one is clicked, so
		// the test does not depend on which child holds page 3.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.boot_vpi_btn);
			if (button.getVisibility() == View.VISIBLE) {
				enter = button;
			}
		}
		enter.performClick();
		follow(boot, LoginActivity.class);
		assertTrue(boot.isFinishing());
		assertEquals(true, SharedPrefsUtils.loadValue(app(), "isFirstBoot", false));

		// A second launch, after the flag is saved, goes straight to login.
		AcBoot again = Robolectric.setupActivity(AcBoot.class);
		follow(again, LoginActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void animatedGuidePlaysGifFramesAndFinishes() {
		NavigationActivity navigation = Robolectric.setupActivity(NavigationActivity.class);
		ViewPager pager = navigation.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		ImageView anim = navigation.guideViews.get(0).findViewById(R.id.iv_anim1);
		int first = centre(anim);
		// Advancing the clock 500 ms must change the centre pixel each time, showing the GIF
		// frames are being cycled.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		int second = centre(anim);
		assertNotEquals(first, second);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertNotEquals(second, centre(anim));

		navigation.guideViews.get(1).findViewById(R.id.btn_finish).performClick();
		follow(navigation, LoginActivity.class);
		assertTrue(navigation.isFinishing());
	}

	private static int centre(ImageView view) {
		// Samples only the middle pixel of the shown bitmap, enough to tell frames apart.
		Bitmap frame = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
	}
}
