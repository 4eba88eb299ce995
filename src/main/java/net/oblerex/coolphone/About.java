/*
 * Shows the app name followed by its version name.
 */
package net.oblerex.coolphone;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The Class About.
 *   关于: the app's name and version.
 */
public class About extends Activity
{

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		// Stays empty if the package lookup fails, so only the name and a space appear.
		String version = "";
		try
		{
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		((TextView)findViewById(R.id.aboutText)).setText(getString(R.string.app_name) + " " + version);
	}
}
