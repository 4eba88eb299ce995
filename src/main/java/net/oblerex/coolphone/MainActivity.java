/*
 * Hosts the app's three pages, online gallery, local pictures and settings, each running as an
 * embedded activity under a LocalActivityManager and shown as one page of a ViewPager, with a
 * cursor image under the tab headers. onCreate also checks that the SD card is mounted writable
 * with at least 20 MB free. If so it initializes CallerDatabase off the UI thread; otherwise it
 * shows an alert whose confirm button closes the activity. Camera (request 11) and gallery
 * (request 10) results go through processImage, which writes a screen-sized copy and a 64x64
 * thumbnail to the temp paths and opens Preview with the media type. Back must be pressed twice
 * within two seconds to exit.
 */
package net.oblerex.coolphone;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.oblerex.coolphone.util.AppPaths;
import net.oblerex.coolphone.util.BitmapSizing;
import net.oblerex.coolphone.util.CallerDatabase;
import net.oblerex.coolphone.util.FileNames;

/**
 * The Class MainActivity.
 */
public class MainActivity extends TabActivity
{

	/**
	 * Static, so the flag outlives this instance; the first back press sets it and exitTask clears
	 * it.
	 */
	static Boolean                backPressed = false;

	/**
	 * When true, no reset is scheduled, so after one press any later back press exits.
	 */
	static Boolean                exitTimerDisabled = false;

	/**
	 * The left margin that centers the cursor image inside the first third of the screen width.
	 */
	int                           cursorOffset      = 0;

	int                           pageIndex         = 0;

	/** The pager widget holding the tab pages. */
	ViewPager viewPager;

	/** the views shown by the pager. */
	private List<View> pageViews;

	/**
	 * Created in onCreate before any page starts; it runs the embedded page activities, and this
	 * activity's resume and pause calls are forwarded to it.
	 */
	LocalActivityManager     			  activityManager   = null;

	ImageView                     cursorImage;

	int                           cursorWidth;

	final Context                 context           = this;

	/**
	 * One timer serves every back press and is cancelled in onDestroy.
	 */
	Timer                         exitTimer         = new Timer();

	/**
	 * java timer, call this task when user click "<-" 1st time.
	 */
	TimerTask                     exitTask          = new TimerTask()
														{

															public void run()
															{

																// Ends the two-second window, so the next back press
																// shows the prompt again instead of exiting.
																backPressed = false;
															}
														};
		
	TabHost                       tabHost;

	boolean                       sdReadable        = false;

	boolean                       sdWritable        = false;
	
	/**
	 * load an activity and add it to page list
	 * 
	 * @param id the id
	 * @param intent the intent
	 * @return the view
	 */
	private View startActivityView(final String id, final Intent intent)
	{

		// The id is the embedded activity's key; onActivityResult fetches the settings page again
		// with the same "Setting" id.
		final Window window = activityManager.startActivity(id, intent);
		return window.getDecorView();
	}

	/**
     * compress image (based on resolution)
     * make thumb image
     * @param uri
     */
    private void processImage(final Uri uri) {
		
        final WindowManager  wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        
        // The screen size is both the sampling budget and the output size of a still picture.
        final int  width  = wm.getDefaultDisplay().getWidth();
        final int  height = wm.getDefaultDisplay().getHeight();
        
        final String photoPath = resolvePath(uri);
        
        final BitmapFactory.Options options = new BitmapFactory.Options();
        
        options.inJustDecodeBounds = true;
        
        BitmapFactory.decodeFile(photoPath, options);
        // The budget is the screen area, for example 720 x 1280 = 921600 pixels; the returned
        // value becomes inSampleSize so the full decode stays near that size.
        options.inSampleSize = BitmapSizing.computeSampleSize(options, width * height);
        
        options.inJustDecodeBounds = false;
        final Bitmap src = BitmapFactory.decodeFile(resolvePath(uri), options);
        
        final File originFile = new File(AppPaths.tempImage);
        final File thumbFile = new File(AppPaths.tempThumb);
        
        FileOutputStream fOut = null;
        FileInputStream in = null;
        OutputStream out = null;
        try
        {
        	int type = 0;
        	
            // GIFs are recognized by the ".gif" suffix and copied byte for byte so the animation
            // is kept; other pictures are re-encoded.
            if(photoPath.endsWith(".gif")) {
            	
            	type = 1;
				
				try {
					final File gifFile = new File(photoPath);
					in = new FileInputStream(gifFile);
					originFile.createNewFile();
					out = new FileOutputStream(originFile);
					final byte[] buf = new byte[1024];
					int len;
					
					while((len = in.read(buf)) != -1) {
						
						out.write(buf, 0, len);
					}
					
					out.close();
					in.close();
				}
				catch (final Exception e)
				{
					Log.w("ObleRex.COOLPHONE", "IOException");
					// No Preview is started for a missing or partial copy.
					return;
				}
			}
			else
			{
				type = 0;
				
				fOut = new FileOutputStream(originFile);
	        	// Still pictures are scaled to the screen and saved as JPEG at quality 100 to the
	        	// temp image path.
	        	FileNames.scaleBitmap(src, width, height).compress(Bitmap.CompressFormat.JPEG, 100, fOut);
	            fOut.close();
			}

            // Both media types get a 64x64 JPEG thumbnail from the decoded bitmap.
            fOut = new FileOutputStream(thumbFile);
            FileNames.scaleBitmap(src, 64, 64).compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
            
            // Preview gets only the type, in the "imgType" extra; the image itself is read from
            // the fixed temp paths. The request code is 2.
            final Intent intent = new Intent(getApplicationContext(), Preview.class);
            intent.putExtra("imgType", type);
            this.startActivityForResult(intent, 2);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The streams are closed on failure too; closing one again does nothing.
            try {
                if (fOut != null) fOut.close();
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (final Exception e) {
            }
        }
	}	
    
    /** 
     * 显示对话框 
     */  
    private void showAlert(final String msg) {  
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示信息");
        builder.setMessage(msg);  
  
        // Confirming closes this activity, while the other button only dismisses the alert and
        // leaves the app open.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
  
            public void onClick(final DialogInterface dialog, final int which) {  
            	finish();
            }  
        });  
          
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            public void onClick(final DialogInterface dialog, final int which) {  
                dialog.dismiss();  
            }  
        });  
          
        final AlertDialog dialog = builder.create();  
        dialog.show();  
    }
	 /**
	     * friendly for uri worked for external storage
	     * Uri need to be determined again if it contains "external" in its path
	     * @param inputUri
	     * @return  String
	     */
	    private String resolvePath(final Uri inputUri) {
	        String path = inputUri.getPath();
	        final String[] projection = {MediaStore.Images.Media.DATA};
	        // Only a path containing "external" is looked up in MediaStore; a file URI, such as
	        // the camera output, keeps its own path.
	        if( path.contains("external")) {
	            final Cursor cursor = managedQuery(inputUri, projection, null, null, null);
	            startManagingCursor(cursor);
	            final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            cursor.moveToFirst();
	            path = cursor.getString(column_index);
	        }
	        return path;
	    }    
	    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
	// 当点击浏览 返回图像时, 处理图像并预览
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
		// Canceled results are ignored entirely, and super.onActivityResult is not called for
		// them.
		if(resultCode != RESULT_CANCELED) {
			
			// A result code of 9 makes the embedded settings page refresh.
			if(resultCode == 9) {
				
				final Setting setting = (Setting)this.activityManager.getActivity("Setting");
		        setting.refresh();
			}
	        
	        if (requestCode == 11) {
	            // The camera picture is read from the output file named in Local's camera intent
	            // rather than from the returned data.
	            processImage(Uri.fromFile(new File(AppPaths.cameraDir + "/camera_temp.jpg")));
	        }
	        else if ((requestCode == 10) && (data != null))
	        {
	        	processImage(data.getData());
	        }
	        
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main);
				
        tabHost = getTabHost();
        
        // All three tabs show the blank Empty activity with empty indicators; the visible pages
        // come from the ViewPager below.
        tabHost.addTab(tabHost.newTabSpec("A").setIndicator("")
            .setContent(new Intent(this, net.oblerex.coolphone.Empty.class)));

        tabHost.addTab(tabHost.newTabSpec("B").setIndicator("")
            .setContent(new Intent(this, net.oblerex.coolphone.Empty.class)));

        tabHost.addTab(tabHost.newTabSpec("C").setIndicator("")
            .setContent(new Intent(this, net.oblerex.coolphone.Empty.class)));

        tabHost.setCurrentTab(0);

        // page initialization
        activityManager = new LocalActivityManager(this, true);
        // The saved state is handed to the manager before any page activity is started.
        activityManager.dispatchCreate(savedInstanceState);
		
		cursorImage = (ImageView)findViewById(R.id.cursor);

		// The cursor width comes from the drawable's decoded bitmap and is needed for the
		// centering margin.
		cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.cur_tag).getWidth();

		final DisplayMetrics displayMetrics = new DisplayMetrics();

		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// For example, a 480-pixel-wide screen and a 60-pixel cursor give (160 - 60) / 2 = 50, so
		// the cursor starts 50 pixels in.
		cursorOffset = ((displayMetrics.widthPixels / 3) - cursorWidth) / 2;

		final Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursorImage.setImageMatrix(matrix);

		final View tab1 = findViewById(R.id.rlTab1);
		final View tab2 = findViewById(R.id.rlTab2);
		final View tab3 = findViewById(R.id.rlTab3);

		// The tab listeners get indexes 0, 1 and 2, the same order in which the pages are added
		// below.
		tab1.setOnClickListener(new tabClickListener(this, 0));
		tab2.setOnClickListener(new tabClickListener(this, 1));
		tab3.setOnClickListener(new tabClickListener(this, 2));

		// page initialization
		viewPager = (ViewPager) findViewById(R.id.vPager);
		pageViews = new ArrayList<View>();
		// The adapter holds the same list that is filled below, and it is set on the pager only
		// after all three pages are added.
		final vPagerAdapter pAdapter = new vPagerAdapter(this, pageViews);

		Intent intent;

		// online gallery content
		intent = new Intent(context, OnlineGallery.class);
		pageViews.add(startActivityView("OnlineGallery", intent));

		// local photo content
		intent = new Intent(context, Local.class);
		pageViews.add(startActivityView("Local", intent));

		// setting content
		intent = new Intent(context, Setting.class);
		pageViews.add(startActivityView("Setting", intent));
		
		viewPager.setAdapter(pAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new pagerPageChangeListener(this));

		// check sd card
		final String sdStatus = Environment.getExternalStorageState();

		// Read-write mounted sets both flags, read-only sets only readable, and any other state
		// sets neither.
		if (android.os.Environment.MEDIA_MOUNTED.equals(sdStatus))
		{ // 检测sd是否可用
			this.sdReadable = true;
			this.sdWritable = true;
		}
		else if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdStatus))
		{
			this.sdReadable = true;
			this.sdWritable = false;
		}
		else
		{
			this.sdWritable = false;
			this.sdReadable = false;
		}
		
		if (this.sdReadable && this.sdWritable) {

			// With less than 20 MB free, the alert is shown and the database is not initialized.
			if(FileNames.getFreeSpaceMb() < 20) {
		        showAlert("检测到SD卡空间不足20MB，请先清理SD卡！");
			}
			else {

				AsyncTask<String, Integer, String> initDatabase;		
				// Initialization runs on a background thread; the returned string is ignored.
				initDatabase = new AsyncTask<String, Integer, String>() {
	
		            @Override
		            protected String doInBackground(final String... params)
		            {
		            	CallerDatabase.getInstance(MainActivity.this).initialize();
		            	return "";
		            }
				};

				initDatabase.execute();
			}
		}
		else {
			showAlert("检测到SD卡不可用，请检查手机设置！");
		}
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		// The embedded pages follow this activity, so Setting shows what Edit saved.
		activityManager.dispatchResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// isFinishing tells the embedded activities whether they are being finished along with
		// this one.
		activityManager.dispatchPause(isFinishing());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Cancelling stops the timer thread and drops a pending reset.
		exitTimer.cancel();
	}

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        
        boolean result = true;

        // Example: a first press at 0 s sets backPressed and shows a toast. A press at 1 s
        // finishes the activity, while a press after 2 s counts as a first press again because the
        // scheduled task cleared the flag.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressed) {
                backPressed = true;
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                if (exitTimerDisabled == false) {
                    // A TimerTask runs once, so each first press schedules a fresh one around exitTask.
                    exitTimer.schedule(new TimerTask() { public void run() { exitTask.run(); } }, 2000);
                }
            } else {
                finish();
            }
        } else {
            // Other keys get the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean result = true;

		switch (item.getItemId())
		{
			// Ids 2 and 3 both open About and 4 finishes; the menu built in onPrepareOptionsMenu
			// adds only 3 and 4.
			case 2:
				final Intent intent2 = new Intent(this, About.class);
				startActivity(intent2);
				break;
			case 3:
				final Intent aboutIntent = new Intent(this, About.class);
				startActivity(aboutIntent);
				break;
			case 4:
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		// Clearing first rebuilds the menu each time it is shown, so items are not added twice.
		menu.clear();
		// 添加本地化的菜单选项
		menu.add(0, 3, 0, "关于").setIcon(R.drawable.about);
		menu.add(0, 4, 0, "退出").setIcon(R.drawable.exit);

		return super.onPrepareOptionsMenu(menu);
	}
}
