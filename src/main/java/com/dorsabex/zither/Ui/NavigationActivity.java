/*
 * Two-page intro that plays a GIF animation on each page and leads to LoginActivity. onCreate
 * decodes two raw GIF resources into frame arrays, starts a GifPlayer for each, and collects both
 * inflated pages in guideViews for the pager adapter. GifPlayer reschedules itself on its
 * ImageView, so frames advance on the UI thread. The finish button on the second page stops both
 * players, which recycles their bitmaps.
 */
package com.dorsabex.zither.Ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.dorsabex.zither.R;
import com.dorsabex.zither.gif.GifDecoder;
import com.dorsabex.zither.gif.model.GifFrame;

import java.util.ArrayList;

public class NavigationActivity extends Activity {
	private ViewPager viewPager;
	ArrayList<View> guideViews;
	private GifPlayer gifPlayer1;
	private GifPlayer gifPlayer2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.navigation);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		LayoutInflater inflater = getLayoutInflater();
		View guide1 = inflater.inflate(R.layout.guide1,null);
		//对于gif图片显示演示gif动画   
        final ImageView anim1 = (ImageView)guide1.findViewById(R.id.iv_anim1);
		View guide2 = inflater.inflate(R.layout.guide2,null);
		final ImageView anim2 = (ImageView)guide2.findViewById(R.id.iv_anim2);
		Button btn_finish = (Button)guide2.findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(new FinishClickListener());
		
		GifFrame[] frames1 = GifDecoder.decode(getResources().openRawResource(R.raw.gif1));
		// Reads frames1[1], so the decoded GIF must have at least two frames or an
		// ArrayIndexOutOfBoundsException is thrown.
		System.out.println("delay:" + frames1[1].delay  + ",size:" + frames1.length);
		gifPlayer1 = new GifPlayer(anim1, frames1);
		gifPlayer1.start();
		
		GifFrame[] frames2 = GifDecoder.decode(getResources().openRawResource(R.raw.gif2));
		System.out.println("delay:" + frames2[1].delay  + ",size:" + frames2.length);
		gifPlayer2 = new GifPlayer(anim2, frames2);
		gifPlayer2.start();
		  
		guideViews = new ArrayList<View>();
		guideViews.add(guide1);
		guideViews.add(guide2);
		
		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
	}
	
    /**
     * Static, so it holds only the view and frames it is given and not the activity.
     */
    private static class GifPlayer implements Runnable {
    	GifFrame[] frames;
    	ImageView imageView;
    	int frameIndex = 0;
    	
		public GifPlayer(ImageView imageView, GifFrame[] frames) {
			this.imageView = imageView;
			this.frames = frames;
		}
		
		@Override
		public void run() {
			if(frames[frameIndex].image != null && !frames[frameIndex].image.isRecycled()) {
				imageView.setImageBitmap(frames[frameIndex].image);
			}
			// Posts itself again after this frame's delay and then wraps the index: with 3 frames,
			// index 2 becomes 3 and 3 % 3 gives 0, restarting the loop.
			imageView.postDelayed(this, frames[frameIndex++].delay);
			frameIndex %= frames.length;
		}
		
		public void start() {
			imageView.post(this);
		}
		
		/**
		 * Callbacks are removed before imageView is nulled because the view is needed to remove
		 * them; after stop, neither start nor run may be called, since both fields are null.
		 */
		public void stop() {
			if(imageView != null) {
				imageView.removeCallbacks(this);
			}
			
			imageView = null;
			if(frames != null) {
				for(GifFrame frame : frames) {
					if(frame.image != null && !frame.image.isRecycled()) {
						frame.image.recycle();
						frame.image = null;
					}
				}
				frames = null;
			}
		}
	}

	
	private final class FinishClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.e("NavigationActivity","\\\\\\\\\\\\\\");
			Intent intent = new Intent(NavigationActivity.this,LoginActivity.class);
			startActivity(intent);
			NavigationActivity.this.finish();
			if(gifPlayer1 != null) {
				gifPlayer1.stop();
			}
			if(gifPlayer2 != null) {
				gifPlayer2.stop();
			}
		}
	}

}
