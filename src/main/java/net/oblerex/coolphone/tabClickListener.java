package net.oblerex.coolphone;

import android.view.View;

/**
 * Shows the page of the tab header it is set on.
 */
public class tabClickListener implements View.OnClickListener
{

	private final MainActivity activity;

	private final int          index;

	public tabClickListener(final MainActivity activity, final int index)
	{
		this.activity = activity;
		this.index = index;
	}

	public void onClick(final View v)
	{
		activity.viewPager.setCurrentItem(index);
	}
}
