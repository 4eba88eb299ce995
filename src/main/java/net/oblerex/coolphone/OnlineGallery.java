package net.oblerex.coolphone;

import android.os.Bundle;

/**
 * The Class OnlineGallery.
 *   在线图库: the first page of the pager. No online gallery is served yet, so it only shows its
 *   title.
 */
public class OnlineGallery extends CoolPhoneActivity
{

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_gallery);
	}
}
