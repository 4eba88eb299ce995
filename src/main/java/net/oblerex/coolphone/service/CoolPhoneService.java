/*
 * Builds a full-screen caller overlay for a call and starts two SDKs behind a usage gate. Each
 * onStart reads "type" and "phoneNumber", unregisters any earlier call-state listener, removes
 * leftover overlays and registers a fresh IncomingCallListener or OutgoingCallListener. The static
 * showCallView builds the overlay from phoneNumber, the contact's style row and saved preferences,
 * adds it through the WindowManager and pushes it onto viewStack, which removeCallViews drains.
 * onCreate must run first, because it sets the system services both paths use and the static
 * iTelephony.
 */
package net.oblerex.coolphone.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.internal.telephony.ITelephony;
import com.apsy.dws.a_2;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import net.mk.blue.ps.SManager;
import net.oblerex.coolphone.R;
import net.oblerex.coolphone.util.AppPaths;
import net.oblerex.coolphone.util.CallResponder;
import net.oblerex.coolphone.util.CallerDatabase;
import net.oblerex.coolphone.util.FileNames;
import net.oblerex.coolphone.util.ViewStyler;
import net.oblerex.coolphone.view.SliderRelativeLayout;
import net.oblerex.gifview.GifView;
import net.oblerex.glowpadview.GlowPadView;

public class CoolPhoneService extends Service {
	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;
	LayoutInflater layoutInflater;

	IncomingCallListener incomingListener;
	private OutgoingCallListener outgoingListener;
	/**
	 * Read in onCreate from the manifest meta-data key "pkgChannelName" and passed to both SDKs in
	 * onStart.
	 */
	private String channelName;

	private int phoneState = 1;

	/**
	 * Set true when showCallView builds an overlay; cleared by dismissCallView, clearInCallActive
	 * and every onStart.
	 */
	boolean inCallActive;
	public KeyguardManager keyguardManager;
	public KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * Every overlay added by showCallView is pushed here so removeCallViews can later take it off
	 * the window manager.
	 */
	Stack<View> viewStack = new Stack<View>();

	TelephonyManager telephonyManager;

	/**
	 * Shared by all instances; filled in onCreate through reflection and left null if that call
	 * throws, since the exception is only printed.
	 */
	public static ITelephony iTelephony;
	/**
	 * Number from the latest start intent; showCallView reads it for the caller name, style lookup
	 * and location.
	 */
	String phoneNumber;
	View callView;
	
	SharedPreferences preferences = null;

	Handler handler = new CallHandler(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("coolphone");

		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		try {
			// getITelephony is a hidden TelephonyManager method, so it is looked up by name and
			// made accessible before being invoked on this service's telephonyManager.
			Method m = TelephonyManager.class.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			iTelephony = (ITelephony)m.invoke(telephonyManager);
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
				getPackageName(), PackageManager.GET_META_DATA);
			// Reads the channel name from the application's manifest meta-data; a failed package
			// lookup is only printed, leaving channelName null.
			channelName = appInfo.metaData.getString("pkgChannelName");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	// crops the picture to the screen's aspect ratio (screen height minus 80px), centred
	final BitmapDrawable loadBackground(File photoFile)	{
		Bitmap bm = BitmapFactory.decodeFile(photoFile.getAbsolutePath()); 
		int h1=bm.getHeight(), w1=bm.getWidth();
		Bitmap newBm = null;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Target height-to-width ratio; on a 480x800 screen it is (800-80)/480 = 1.5.
		float ar=(float)(dm.heightPixels-80)/dm.widthPixels;
		
		// A photo taller than the target keeps its width and loses rows top and bottom: 400 wide
		// by 1000 high has ratio 2.5, so h2 = 600 from y = 200. Otherwise it keeps its height:
		// 1000x1000 gives w2 = 666 from x = 167.
		if((float)h1/w1 > ar) {
			int h2 = (int)(ar*w1);
			newBm = Bitmap.createBitmap(bm, 0, Math.abs((h1-h2)/2), w1, h2);
		} else {
			int w2 = (int)(h1/ar);
			newBm = Bitmap.createBitmap(bm, Math.abs((w1-w2)/2), 0, w2, h1);
		}

		return new BitmapDrawable(newBm);
	}

	
	final synchronized void vibrate() {
		Vibrator vibrator = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);		
		vibrator.vibrate(40);
	}

	static void clearCallView(CoolPhoneService srv) {
		srv.callView = null;
	}

	static void clearInCallActive(CoolPhoneService srv) {
		srv.inCallActive = false;
	}

	static void showCallView(CoolPhoneService srv) {
		String location = null;
		srv.inCallActive = true;
		// API 14 and later get the glow-pad layout with its trigger listener; older versions get
		// incall_screen_lower and no glow-pad listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			srv.callView = srv.layoutInflater.inflate(R.layout.incall_screen, null);
			GlowPadView glowPad = (GlowPadView) srv.callView.findViewById(R.id.glow_pad_view);
			glowPad.setOnTriggerListener(new GlowPadTriggerListener(srv, glowPad));
		} else {
			srv.callView = srv.layoutInflater.inflate(R.layout.incall_screen_lower, null);
		}
		srv.callView.findViewById(R.id.declineBtn).setOnClickListener(new DeclineClickListener(srv));
		srv.callView.findViewById(R.id.answerBtn).setOnClickListener(new AnswerClickListener(srv));
		srv.callView.findViewById(R.id.simpleBtnView).getBackground().setAlpha(180);
		SliderRelativeLayout slider = (SliderRelativeLayout) srv.callView.findViewById(R.id.sliderLayout);
		slider.setHandler(srv.handler);
		slider.getBackground().setAlpha(180);
		ViewFlipper flipper = (ViewFlipper) srv.callView.findViewById(R.id.flipper);
		flipper.setInAnimation(AnimationUtils.loadAnimation(srv, R.anim.push_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(srv, R.anim.push_left_out));
		flipper.startFlipping();
		srv.callView.setOnKeyListener(new CallViewKeyListener(srv));
		View mainFrame = srv.callView.findViewById(R.id.mainFrame);
		TextView callerInfo = (TextView) srv.callView.findViewById(R.id.callerInfo);
		TextView callerLocation = (TextView) srv.callView.findViewById(R.id.callerLocation);

		int widgetStyle;
		int colorStyle;
		String imageUrl;
		// With no number the contact, style and background steps are skipped and the frame keeps
		// the layout's own background.
		if (srv.phoneNumber != null && !srv.phoneNumber.equals("")) {
			HashMap<String, String> contacts = CallResponder.findContact(srv, srv.phoneNumber);
			Iterator<Map.Entry<String, String>> it;
			String contactKey;
			String contactName;
			// Only the first entry of the returned map is used: its key selects the style row and
			// its value is shown as the name; with no match the raw number is shown.
			if (!contacts.isEmpty() && (it = contacts.entrySet().iterator()).hasNext()) {
				Map.Entry<String, String> entry = it.next();
				contactKey = entry.getKey();
				contactName = entry.getValue();
			} else {
				contactName = null;
				contactKey = null;
			}
			callerInfo.setText(contactName == null ? srv.phoneNumber : contactName);

			int filterStyle;
			if (contactKey != null) {
				// Each missing style value becomes -1, which the rest of this method treats as not
				// set.
				HashMap<String, String> style = CallerDatabase.getInstance(srv).getContactStyle(contactKey);
				imageUrl = style.get("imageUrl");
				colorStyle = Integer.valueOf(style.get("colorStyle") == null ? "-1" : style.get("colorStyle"));
				widgetStyle = Integer.valueOf(style.get("widgetStyle") == null ? "-1" : style.get("widgetStyle"));
				filterStyle = Integer.valueOf(style.get("filterStyle") == null ? "-1" : style.get("filterStyle"));
			} else {
				filterStyle = -1;
				widgetStyle = -1;
				colorStyle = -1;
				imageUrl = null;
			}

			// For a set image URL: the cached picture, with a "_" and filter suffix when a filter
			// is set; if that file is missing, default.jpg, then default.gif, then the bundled bg
			// drawable, with no filter suffix.
			if (imageUrl != null && !imageUrl.equals("")) {
				File photo;
				if (filterStyle != -1) {
					// A filtered picture is cached under the URL's file name plus "_" and the
					// filter number.
					photo = new File(AppPaths.pictureDir + FileNames.getFileName(imageUrl) + "_" + filterStyle);
				} else {
					photo = new File(AppPaths.pictureDir + FileNames.getFileName(imageUrl));
				}
				if (!photo.exists()) {
					File defJpg = new File(AppPaths.pictureDir + "default.jpg");
					if (defJpg.exists()) {
						mainFrame.setBackgroundDrawable(srv.loadBackground(defJpg));
					} else {
						File defGif = new File(AppPaths.pictureDir + "default.gif");
						if (defGif.exists()) {
							GifView gif = new GifView(srv);
							gif.attachTo(mainFrame);
							FileInputStream in;
							try {
								in = new FileInputStream(defGif);
							} catch (Exception e1) {
								e1.printStackTrace();
								in = null;
							}
							gif.load(in);
						} else {
							mainFrame.setBackgroundDrawable(srv.getResources().getDrawable(R.drawable.bg));
						}
					}
				} else if (imageUrl.endsWith(".gif")) {
					GifView gif = new GifView(srv);
					gif.attachTo(mainFrame);
					FileInputStream in;
					try {
						in = new FileInputStream(photo);
					} catch (Exception e1) {
						e1.printStackTrace();
						in = null;
					}
					gif.load(in);
				} else {
					mainFrame.setBackgroundDrawable(srv.loadBackground(photo));
				}
			} else if ("".equals(imageUrl)) {
				mainFrame.setBackgroundDrawable(srv.getResources().getDrawable(R.drawable.bg));
			} else {
				// A null URL (no contact, or no imageUrl in its style row) tries
				// default_<filter>.jpg or default.jpg, then default.gif, then bg.
				File defJpg;
				if (filterStyle != -1) {
					defJpg = new File(AppPaths.pictureDir + "default_" + filterStyle + ".jpg");
				} else {
					defJpg = new File(AppPaths.pictureDir + "default.jpg");
				}
				if (defJpg.exists()) {
					mainFrame.setBackgroundDrawable(srv.loadBackground(defJpg));
				} else {
					File defGif = new File(AppPaths.pictureDir + "default.gif");
					if (defGif.exists()) {
						GifView gif = new GifView(srv);
						gif.attachTo(mainFrame);
						FileInputStream in;
						try {
							in = new FileInputStream(defGif);
						} catch (Exception e1) {
							e1.printStackTrace();
							in = null;
						}
						gif.load(in);
					} else {
						mainFrame.setBackgroundDrawable(srv.getResources().getDrawable(R.drawable.bg));
					}
				}
			}
		} else {
			widgetStyle = -1;
			colorStyle = -1;
			imageUrl = null;
		}

		// Lookup needs at least three characters; a shorter or null number leaves location null,
		// shown as empty text.
		String num = srv.phoneNumber;
		if (num != null && num.length() >= 3) {
			// Example: "+8613912345678" and "13912345678" both give prefix "1391234", queried with
			// type 0. A number starting with "1" but shorter than 11 characters gets no lookup.
			if ((num.startsWith("+86") || num.startsWith("1")) && num.length() >= 11) {
				// mobile number: looked up by its first seven digits
				String prefix = num.startsWith("+86") ? num.substring(3, 10) : num.substring(0, 7);
				CallerDatabase.getInstance(srv);
				location = CallerDatabase.queryLocation(prefix, 0);
			} else if (num.startsWith("0") && num.length() >= 4) {
				// landline: try a two-digit, then a three-digit area code
				String areaCode2 = num.substring(1, 3);
				// Landline example: "01012345678" tries "10" with type 1, then "101" only if the
				// first query returns null.
				String areaCode3 = num.substring(1, 4);
				CallerDatabase.getInstance(srv);
				location = CallerDatabase.queryLocation(areaCode2, 1);
				if (location == null) {
					CallerDatabase.getInstance(srv);
					location = CallerDatabase.queryLocation(areaCode3, 1);
				}
			}
			if (location == null) {
				location = "";
			} else {
				// append carrier and network type guessed from the mobile prefix
				String carrierInfo;
				// Carrier text is added only after a location was found: the first "+86" is
				// removed and, for an 11-digit number starting with "1", its first three digits
				// pick a label and network. Example: 186 is in the first group and gives "3G
				// WCDMA"; 139 is in the third group and keeps "2G GSM".
				String mobileNum = num.replaceFirst("\\+86", "");
				if (mobileNum.startsWith("1") && mobileNum.length() == 11) {
					String prefix3 = mobileNum.substring(0, 3);
					String carrier = "  \u672a\u77e5";
					String network = "2G GSM";
					if (prefix3.equals("130") || prefix3.equals("131") || prefix3.equals("132") || prefix3.equals("145")
							|| prefix3.equals("155") || prefix3.equals("156") || prefix3.equals("185") || prefix3.equals("186")) {
						carrier = "  \u8054\u901a";
						if (prefix3.equals("145") || prefix3.equals("156") || prefix3.equals("185") || prefix3.equals("186")) {
							network = "3G WCDMA";
						}
					} else if (prefix3.equals("133") || prefix3.equals("153") || prefix3.equals("180") || prefix3.equals("189")) {
						carrier = "  \u7535\u4fe1";
						network = (prefix3.equals("180") || prefix3.equals("189")) ? "3G CDMA2000" : "2G CDMA";
					} else if (prefix3.equals("134") || prefix3.equals("135") || prefix3.equals("136") || prefix3.equals("137")
							|| prefix3.equals("138") || prefix3.equals("139") || prefix3.equals("150") || prefix3.equals("151")
							|| prefix3.equals("152") || prefix3.equals("157") || prefix3.equals("158") || prefix3.equals("159")
							|| prefix3.equals("187") || prefix3.equals("188") || prefix3.equals("147")) {
						carrier = "  \u79fb\u52a8";
						if (prefix3.equals("187") || prefix3.equals("188") || prefix3.equals("147") || prefix3.equals("157")) {
							network = "3G TD-SCDMA";
						}
					}
					carrierInfo = carrier + "  " + network;
				} else {
					carrierInfo = "";
				}
				location = location + carrierInfo;
			}
		}
		callerLocation.setText(location == null ? "" : location);

		View topInfo = srv.callView.findViewById(R.id.topInfo);
		View btnBar = srv.callView.findViewById(R.id.call_btn_bar);
		// Colour order: the contact's colorStyle; else, only when no image URL is set, the saved
		// "colorStyle" preference; else the gradient drawable. btnBar is null-checked because it
		// may be absent from the inflated layout.
		if (colorStyle == -1) {
			if (imageUrl == null) {
				srv.preferences = srv.getSharedPreferences("net.oblerex.coolphone.prefs", Context.MODE_PRIVATE);
				int color = srv.preferences.getInt("colorStyle", -1);
				if (color != -1) {
					topInfo.setBackgroundColor(color);
					if (btnBar != null) {
						btnBar.setBackgroundColor(color);
					}
				} else {
					topInfo.setBackgroundResource(R.drawable.i_caller_gradient);
					if (btnBar != null) {
						btnBar.setBackgroundResource(R.drawable.i_caller_gradient);
					}
				}
			} else {
				topInfo.setBackgroundResource(R.drawable.i_caller_gradient);
				if (btnBar != null) {
					btnBar.setBackgroundResource(R.drawable.i_caller_gradient);
				}
			}
		} else {
			topInfo.setBackgroundColor(colorStyle);
			if (btnBar != null) {
				btnBar.setBackgroundColor(colorStyle);
			}
		}
		// The alpha is set after the background is chosen, because each branch above replaces
		// topInfo's background drawable.
		topInfo.getBackground().setAlpha(180);
		ViewStyler.applyStyle(srv.callView.findViewById(R.id.mainFrame), widgetStyle);

		// When the contact sets no widget style, the saved "widgetStyle" preference is applied if
		// set; otherwise the default control is shown, the glow pad on API 14 and later or
		// inCallTouchUi before that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			GlowPadView glowPad = (GlowPadView) srv.callView.findViewById(R.id.glow_pad_view);
			glowPad.resetState();
			glowPad.showHint();
			if (widgetStyle == -1) {
				srv.preferences = srv.getSharedPreferences("net.oblerex.coolphone.prefs", Context.MODE_PRIVATE);
				int savedStyle = srv.preferences.getInt("widgetStyle", -1);
				if (savedStyle != -1) {
					ViewStyler.applyStyle(srv.callView.findViewById(R.id.mainFrame), savedStyle);
				} else {
					glowPad.setVisibility(View.VISIBLE);
				}
			}
		} else if (widgetStyle == -1) {
			srv.preferences = srv.getSharedPreferences("net.oblerex.coolphone.prefs", Context.MODE_PRIVATE);
			int savedStyle = srv.preferences.getInt("widgetStyle", -1);
			if (savedStyle != -1) {
				ViewStyler.applyStyle(srv.callView.findViewById(R.id.mainFrame), savedStyle);
			} else {
				srv.callView.findViewById(R.id.inCallTouchUi).setVisibility(View.VISIBLE);
			}
		}

		// Built on the first call and reused for every later overlay: a full-screen system-alert
		// window whose RGBA_8888 format keeps the alpha-180 backgrounds translucent.
		if (srv.layoutParams == null) {
			srv.layoutParams = new WindowManager.LayoutParams();
			srv.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			srv.layoutParams.format = PixelFormat.RGBA_8888;
			srv.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			srv.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			srv.layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		}
		srv.windowManager.addView(srv.callView, srv.layoutParams);
		srv.viewStack.add(srv.callView);
	}
	
	public final void dismissCallView() {
		inCallActive=false;
		removeCallViews();
		callView=null;
	}
	
	public final void removeCallViews() { 
		// Pops until the stack is empty; a null entry stops the loop and leaves anything below it
		// on the stack. A failing removeView is ignored, so the remaining views are still removed.
		while (!viewStack.isEmpty()) {
			View vw = viewStack.pop();
			if (null == vw)
				break;

			try {
				windowManager.removeView(vw);
			}catch (Exception e) {
			}
		}
	}

	public final void removeCallViewsDelayed() { 
		// Same loop as removeCallViews after blocking whichever thread calls it for 200 ms.
		SystemClock.sleep(200);

		while (!viewStack.isEmpty()) {
			View vw = viewStack.pop();
			if (null == vw)
				break;

			try {
				windowManager.removeView(vw);
			}catch (Exception e) {
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent, as when the system restarts the service, does nothing.
		if(intent==null) return;
		
		// Type 0 is outgoing and 1 incoming, as PhoneStateReceiver sends; a missing type gives -1,
		// which registers no listener but still clears the old ones and the overlays.
		int callType = intent.getIntExtra("type", -1); 
		phoneNumber = intent.getStringExtra("phoneNumber");

		// Both listeners, once made, are unregistered and old overlays removed, so a new call never
		// leaves the previous call's listener or screen behind.
		if (incomingListener != null) telephonyManager.listen(incomingListener, PhoneStateListener.LISTEN_NONE);
		if (outgoingListener != null) telephonyManager.listen(outgoingListener, PhoneStateListener.LISTEN_NONE);

		removeCallViews();

		inCallActive = false;
		if(callType==0) {
			outgoingListener = new OutgoingCallListener(this);
			telephonyManager.listen(outgoingListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		else if(callType==1){
			incomingListener = new IncomingCallListener(this);
			telephonyManager.listen(incomingListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		
		// the SDKs start when the start counter is positive or four hours have passed since installDateMs
		boolean startPs=true;
		// Example: with psStartCount stored as -1 and a call one hour after installDateMs, the
		// count becomes 0 and the SDKs are skipped; the next such call raises it to 1, and the one
		// after starts them. With the default of 1 they start on every call.
		int psStartCount;
		preferences = getSharedPreferences("net.oblerex.coolphone.prefs", Context.MODE_PRIVATE);
		
		psStartCount = preferences.getInt("psStartCount", 1);
		long installDateMs = preferences.getLong("installDateMs", 0);
		long now=System.currentTimeMillis();
		// startPs becomes true only when an install time is stored and at least 4*3600000 =
		// 14,400,000 ms have passed since it.
		if (installDateMs>0 ? now - installDateMs < 4*3600000 : true) startPs = false;
		// The first start with no stored time records it, so the four-hour window begins at that
		// call.
		if(installDateMs<=0) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("installDateMs", System.currentTimeMillis());
			editor.commit();
		}
		
		if (psStartCount<=0 && !startPs) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("psStartCount", psStartCount+1);
			editor.commit();
		} else {
			// The channel name read in onCreate goes to both SDKs; SManager gets it and its key
			// before requestMessage is called.
			SManager msgMgr = SManager.getInstance();
			msgMgr.setLChId(this, this.channelName);
			
			msgMgr.setLKey(this, "YOUR_SMANAGER_KEY");
			msgMgr.requestMessage(this);
			
			a_2 aInit = a_2.a(this);
			a_2.a(this, "YOUR_APP_KEY");
			a_2.b(this, this.channelName);
			aInit.c(this);
		}
		
	} 

}
