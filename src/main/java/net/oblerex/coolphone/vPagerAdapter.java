/*
 * Hands the ViewPager one page for each element of a given view list. Each page's key object is
 * the view itself, which is added to and removed from the pager by position.
 */
package net.oblerex.coolphone;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Serves the embedded pages' views to the ViewPager, in list order.
 */
public class vPagerAdapter extends PagerAdapter
{

	private final List<View> views;

	public vPagerAdapter(final Context context, final List<View> views)
	{
		this.views = views;
	}

	@Override
	public int getCount()
	{
		return views.size();
	}

	@Override
	public Object instantiateItem(final View container, final int position)
	{
		((ViewPager)container).addView(views.get(position), 0);
		// Returning the view as the key is what lets isViewFromObject match pages by identity.
		return views.get(position);
	}

	@Override
	public void destroyItem(final View container, final int position, final Object object)
	{
		((ViewPager)container).removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object)
	{
		return view == object;
	}
}
