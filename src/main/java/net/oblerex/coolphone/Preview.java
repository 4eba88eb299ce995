package net.oblerex.coolphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import net.oblerex.coolphone.util.AppPaths;
import net.oblerex.coolphone.util.FileNames;
import net.oblerex.gifview.GifView;

/**
 * The Class Preview.
 *   Shows the picture in tempImage ("imgType" 0 a still picture, 1 a GIF) and saves it as the
 *   default call-screen picture.
 */
public class Preview extends Activity
{

	int     imgType;

	GifView gifView;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);

		imgType = getIntent().getIntExtra("imgType", 0);
		final View picture = findViewById(R.id.previewImage);

		if (imgType == 1)
		{
			gifView = new GifView(this);
			gifView.attachTo(picture);
			try
			{
				gifView.load(new FileInputStream(AppPaths.tempImage));
			}
			catch (final FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			picture.setBackgroundDrawable(FileNames.loadDrawable(new File(AppPaths.tempImage), this));
		}

		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener()
		{

			public void onClick(final View v)
			{
				// Edit and the call screen read default.jpg before default.gif, so the other one goes.
				final String saved = (imgType == 1) ? "default.gif" : "default.jpg";
				final String other = (imgType == 1) ? "default.jpg" : "default.gif";

				FileNames.copyFile(AppPaths.tempImage, AppPaths.pictureDir + saved);
				new File(AppPaths.pictureDir + other).delete();

				// 9 makes MainActivity refresh the Setting page.
				setResult(9);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		if (gifView != null)
		{
			gifView.stop();
		}
		super.onDestroy();
	}
}
