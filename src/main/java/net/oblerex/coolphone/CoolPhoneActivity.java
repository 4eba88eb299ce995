package net.oblerex.coolphone;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of the pages that MainActivity embeds: their requests for a result go to MainActivity, so
 * that its onActivityResult receives the answer.
 */
public class CoolPhoneActivity extends Activity
{

	@Override
	public void startActivityForResult(final Intent intent, final int requestCode)
	{
		if (getParent() != null)
		{
			getParent().startActivityForResult(intent, requestCode);
		}
		else
		{
			super.startActivityForResult(intent, requestCode);
		}
	}
}
