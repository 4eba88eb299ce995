package net.oblerex.coolphone;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the cursor image from the old page's tab header to the new one's and keeps pageIndex.
 */
public class pagerPageChangeListener implements ViewPager.OnPageChangeListener
{

	private final MainActivity activity;

	public pagerPageChangeListener(final MainActivity activity)
	{
		this.activity = activity;
	}

	public void onPageSelected(final int index)
	{
		// One header is cursorWidth wide with cursorOffset on each side of the cursor.
		final int step = (activity.cursorOffset * 2) + activity.cursorWidth;
		final Animation animation = new TranslateAnimation(activity.pageIndex * step, index * step, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		activity.cursorImage.startAnimation(animation);
		activity.pageIndex = index;
	}

	public void onPageScrolled(final int position, final float offset, final int offsetPixels)
	{
	}

	public void onPageScrollStateChanged(final int state)
	{
	}
}
