/*
 * Lets the user restyle the incoming-call screen for one or more contacts passed in the
 * "settingInfos" extra, and previews the result live. onCreate copies the first contact's stored
 * values into the fields, then picks the caller-bar color, the answer widget and the background
 * image or GIF, and wires the buttons. Picking a picture runs onActivityResult, which writes a
 * screen-sized copy and a 64x64 thumbnail to the fixed temp paths and sets imageChanged. The
 * confirm button calls saveSettingInfos, which copies those temp files into the permanent folders
 * when imageChanged is 1 and writes one database row per contact with the shared edited values.
 */
package net.oblerex.coolphone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import greendroid.app.GDActivity;
import greendroid.widget.QuickActionWidget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.oblerex.coolphone.model.SettingInfo;
import net.oblerex.coolphone.slide.InCallTouchUiPreview;
import net.oblerex.coolphone.util.AppPaths;
import net.oblerex.coolphone.util.BitmapSizing;
import net.oblerex.coolphone.util.CallResponder;
import net.oblerex.coolphone.util.CallerDatabase;
import net.oblerex.coolphone.util.FileNames;
import net.oblerex.coolphone.util.ViewStyler;
import net.oblerex.coolphone.view.SliderRelativeLayout;
import net.oblerex.gifview.GifView;
import net.oblerex.glowpadview.GlowPadView;

public class Edit extends GDActivity {

    private GifView				 	gifView;
    private ArrayList<SettingInfo>	settingInfos;
    /**
     * Gives second-resolution names, so two saves within the same second produce the same file
     * names.
     */
    private SimpleDateFormat        dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    ProgressDialog                  progressDialog = null;
	

    /**
     * Null and the empty string lead to different backgrounds in onCreate: null tries default.jpg
     * and default.gif first, while an empty name goes straight to the bg resource.
     */
    String                imageName;
    private String        thumbName;
    /**
     * 0 for a still picture and 1 for a GIF; it picks the saved file's suffix and whether the
     * preview uses a drawable or a GifView.
     */
    int                   mediaType = -1;
    /**
     * Stays -1 until onCreate picks a default; after that the style button cycles it through 1, 2
     * and 3.
     */
    int                   styleMode = -1;
    /**
     * -1 means no custom caller-bar color.
     */
    int                   backgroundColor = -1;
    private int           contactId;
    /**
     * -1 means no slot; otherwise a stored still image is loaded from its file name with "_" and
     * the slot number appended.
     */
    int                   defaultSlot = -1;
    /**
     * -1 before any choice, 1 after a picture was picked and 0 after the default button; only 1
     * makes saveSettingInfos create and copy new files.
     */
    int                   imageChanged = -1;
    Bitmap                photoBitmap;
    
    SharedPreferences prefs = null;
    
    /**
     * receives the events of the slider layout
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 0 and 1 come from the slider layout set up in onCreate; both are only logged.
            switch (msg.what) {
            case 0:
            	Log.d("ObleRex.CoolPhone", "Fire!");
                break;
            case 1:
            	Log.d("ObleRex.CoolPhone", "Reset!");
                break;
            }
        }
    };

	 /**
	  * friendly for uri worked for external storage
	  * Uri need to be determined again if it contains "external" in its path
	  * @param inputUri
	  * @return  String
	  */
	private String resolvePath(Uri inputUri) {
	    String path = inputUri.getPath();
	    String[] projection = {MediaStore.Images.Media.DATA};
	    // Only a URI whose path contains "external" is looked up in MediaStore, and the DATA
	    // column of its first row is taken as the file path; any other URI, such as a file URI,
	    // returns its own path unchanged.
	    if( path.contains("external")) {
	        Cursor cursor = managedQuery(inputUri, projection, null, null, null);
	        // This ties the cursor's lifetime to the activity, which is why it is not closed here.
	        startManagingCursor(cursor);
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        path = cursor.getString(column_index);
	    }
	    return path;
	}    
	
    /**
     * vibrate
     */
    final synchronized void vibrate() {
    	
    	Vibrator  vibrator = (Vibrator)this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    	
        // A 40 ms pulse, used as the tap feedback of the edit buttons.
        vibrator.vibrate(40);
    }
    
	QuickActionWidget actionBarItems;
	
	// actionItems clicked event listener
	QuickActionWidget.OnQuickActionClickListener itemListener = new QuickActionWidget.OnQuickActionClickListener() {

	        public void onQuickActionClicked(QuickActionWidget widget, int position) {
	    	}
		};
		
    // actionItems clicked event listener
	QuickActionWidget.OnQuickActionClickListener actionListener = new QuickActionWidget.OnQuickActionClickListener() {

    	public void onQuickActionClicked(QuickActionWidget widget, int position) {
    	}
	};

    /**
     * Builds one six-string row per settingInfos entry, in the order contact id, image name,
     * thumbnail name, background color, style mode and default slot, and passes all rows to
     * CallerDatabase.saveSettings in one call. Only the contact id differs between rows, so every
     * selected contact gets the same look.
     */
    public final void saveSettingInfos() {

    	if(this.imageChanged == 0) {
    		;//do nothing
    	}
    	else if(this.imageChanged == 1) {
        	// Still pictures get a name without an extension, while GIFs get ".gif"; onCreate
        	// later uses that suffix to choose between a drawable and a GifView.
        	if (this.mediaType == 0)
        		this.imageName  = AppPaths.tempImage + this.dateFormat.format(new Date()) ;
        	else
        		this.imageName  = AppPaths.tempImage + this.dateFormat.format(new Date()) + ".gif";
        	
    		// The thumbnail name formats the date again, so it can be a second later than the
    		// image name.
    		this.thumbName  = AppPaths.tempThumb + this.dateFormat.format(new Date());
    		
    		// Copies from the fixed temp paths written by onActivityResult into the permanent
    		// folders under the new file names, so the stored names match the copied files and a
    		// later pick overwrites only the temp files.
    		FileNames.copyFile(AppPaths.tempImage, AppPaths.pictureDir + FileNames.getFileName(this.imageName));
    		FileNames.copyFile(AppPaths.tempThumb, AppPaths.thumbDir + FileNames.getFileName(this.thumbName));    		
    	}
    	else
    	{
    		;//do nothing
    	}
    	
    	// If no image was ever stored or picked, both names become empty strings, so the rows
    	// never carry null; onCreate shows the bg resource for an empty name.
    	if(this.imageName == null) {
    		this.imageName = "";
    		this.thumbName = "";
    	}
        ArrayList<ArrayList<String>>  infoList = new ArrayList<ArrayList<String>>();
        
        for(SettingInfo info : settingInfos) {
            
            ArrayList<String>  list = new ArrayList<String>();
            
            list.add(String.valueOf(info.contactId));
            list.add(this.imageName);
            list.add(this.thumbName);
            list.add(String.valueOf(this.backgroundColor));
            list.add(String.valueOf(this.styleMode));
            list.add(String.valueOf(this.defaultSlot));
            
            infoList.add(list);
        }
        
        CallerDatabase.getInstance(this).saveSettings(infoList);
    }

   
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Only request 10 with a returned URI is handled, which is the pick started by the image
    	// button.
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// set the picked picture as the background of the style
		if(requestCode == 10 && data != null && data.getData() != null) {
			
			Uri uri = data.getData();
			WindowManager  wm = (WindowManager)this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			
			// The screen size in pixels is both the sampling budget and the output size of a still
			// picture.
			int width  = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			
			String photoPath = resolvePath(uri);
			
			BitmapFactory.Options options = new BitmapFactory.Options();  
			
			// The first decode reads only the image bounds into options and allocates no pixels.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(photoPath, options);
			// The budget is the screen area, for example 480 x 800 = 384000 pixels. The returned
			// value becomes inSampleSize, so the second decode skips pixels and a large photo does
			// not fill memory.
			options.inSampleSize = BitmapSizing.computeSampleSize(options, width * height);
			
			options.inJustDecodeBounds = false;
			// This decoded bitmap feeds the still-picture copy and the thumbnail for both media
			// types.
			Bitmap src = BitmapFactory.decodeFile(resolvePath(uri), options);
			
			File originFile = new File(AppPaths.tempImage);
	        File thumbFile = new File(AppPaths.tempThumb);
			
			FileOutputStream fOut = null;
			FileInputStream in = null;
			OutputStream out = null;
			try {
				
				// GIFs are recognized only by the ".gif" suffix of the path. They are copied byte
				// for byte so the animation survives, because a decoded Bitmap holds a single
				// frame.
				if(photoPath.endsWith(".gif")) {
					
            		this.mediaType = 1;
					
					try {
						File gifFile = new File(photoPath);
						in = new FileInputStream(gifFile);
						originFile.createNewFile();
						out = new FileOutputStream(originFile);
						byte[] buf = new byte[1024];
						int len;
						
						// Copies in 1024-byte chunks until read returns -1 at end of file.
						while((len = in.read(buf)) != -1) {
							
							out.write(buf, 0, len);
						}
						
						out.close();
						in.close();
					}
					catch (Exception e)
					{
						// A failed copy is logged and the pick is dropped: no thumbnail is written and
						// imageChanged is not set, so confirm saves no missing or partial copy.
						Log.w("ObleRex.COOLPHONE", "IOException");
						return;
					}
				}
				else
				{
					// Still pictures are scaled to the screen size and saved as JPEG at quality
					// 100 to the temp image path.
					this.mediaType = 0;
					
					fOut = new FileOutputStream(originFile);
					FileNames.scaleBitmap(src, width, height).compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.close();
				}

				// Both media types get a 64x64 JPEG thumbnail made from the decoded bitmap.
				fOut = new FileOutputStream(thumbFile);
				FileNames.scaleBitmap(src, 64, 64).compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.close();
				
				View root = this.findViewById(R.id.mainFrame);
            	
            	// A still picture replaces mainFrame's background. A GIF left from an earlier pick
            	// is stopped first so it does not keep drawing.
            	if(mediaType == 0) {
            		
            		if(this.gifView != null) {
            			this.gifView.stop();
            		}
             		root.setBackgroundDrawable(FileNames.loadDrawable(new File(AppPaths.tempImage), Edit.this));
            	}
            	else
            	{
            		File	file = new File(AppPaths.tempImage);
            		try {
						in = new FileInputStream(file);
	            		// Each GIF pick makes a new GifView on mainFrame that plays the copy just
	            		// written to the temp path.
	            		this.gifView = new GifView(Edit.this);
	            		this.gifView.attachTo(root);
	            		this.gifView.load(in);
            		} catch (Exception e) {
					} 
            	}
			}
            catch (Exception e)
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
                } catch (Exception e) {
                }
            }
            
            // These are set after the try block, so a pick counts as changed even when writing a
            // still picture or the thumbnail failed. The slot is cleared so that the picked file is
            // loaded rather than a slot variant.
            this.imageChanged = 1;
            this.defaultSlot = -1;
		}
    }


    @Override 
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        
    	// The layout choice matches the answer widget used below: edit with a GlowPadView for API
    	// 14 and up, and edit_lower with an InCallTouchUiPreview below that.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		setActionBarContentView(R.layout.edit);
    	}
    	else {
    		setActionBarContentView(R.layout.edit_lower);
    	}
        
        final View topInfo = findViewById(R.id.topInfo);
        
        findViewById(R.id.mainFrame).setOnClickListener(new View.OnClickListener() {
	
            /** (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            public void onClick(View v) {
            }
        });

        // Bundle 获取传入的联系人列表 当前只取第一个联系人
        settingInfos = (ArrayList<SettingInfo>)this.getIntent().getExtras().getSerializable("settingInfos");

        // Only the first entry supplies the shown and edited values. An empty list leaves
        // contactId at 0 and every field at its default.
        if(settingInfos.size() > 0) {
            
            contactId = settingInfos.get(0).contactId;
            
            imageName = settingInfos.get(0).imageName;
            thumbName = settingInfos.get(0).thumbName;
            styleMode = settingInfos.get(0).styleMode;
            backgroundColor = settingInfos.get(0).backgroundColor;
            defaultSlot = settingInfos.get(0).defaultSlot;
         }
        
         TextView callerInfo = (TextView)findViewById(R.id.callerInfo);
                     
         String username = CallResponder.getContactName(this, String.valueOf(contactId));
                    
         // With two or more contacts, the first name is followed by a marker and the total count
         // in parentheses.
         callerInfo.setText(settingInfos.size() > 1 ? username + " 等...(" + settingInfos.size() + "人)" : username);

         ((TextView)findViewById(R.id.callerLocation)).setText("广东深圳  移动  3G TD-SCDMA");
         
         // The caller-bar color is chosen in this order: the contact's own color, then for a
         // contact with a null image name the "colorStyle" preference, then the gradient drawable.
         // A preference color is also copied into backgroundColor so that saving keeps it.
         if (this.backgroundColor != -1) {
             topInfo.setBackgroundColor(this.backgroundColor);
         }
         else {
        	 
        	 if(imageName == null) {
        		 
        		 prefs = getSharedPreferences("net.oblerex.coolphone.prefs", MODE_PRIVATE);
        		 int  colorStyle = prefs.getInt("colorStyle", -1);
        		 if(colorStyle != -1) {
        			 this.backgroundColor = colorStyle;
        	         topInfo.setBackgroundColor(colorStyle);        			 
        		 }
        		 else {
		             topInfo.setBackgroundResource(R.drawable.i_caller_gradient);
        		 }
        	 }
        	 else {
	             topInfo.setBackgroundResource(R.drawable.i_caller_gradient);        		 
        	 }
         }
         
         // An alpha of 180 out of 255 leaves the bar about 70 percent opaque so the background
         // shows through; the button area and the slider use the same value below.
         topInfo.getBackground().setAlpha(180);
                        
         // applyStyle receives styleMode before a -1 is replaced by the default below.
         ViewStyler.applyStyle(findViewById(R.id.mainFrame), this.styleMode);

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	 
             final GlowPadView glowPadView = (GlowPadView) findViewById(R.id.glow_pad_view);
             glowPadView.initTargets();
             glowPadView.startAnimations();
             
             // An unset style defaults to mode 2 with the glow pad shown on API 14 and up, and to
             // mode 1 with the touch preview shown below that.
             if (this.styleMode == -1) {
                 glowPadView.setVisibility(View.VISIBLE);
                 this.styleMode = 2;
             }
         }
         else {
        	 
             if (this.styleMode == -1) {
                 final InCallTouchUiPreview touchUiPreview = (InCallTouchUiPreview) findViewById(R.id.inCallTouchUi);
                 touchUiPreview.setVisibility(View.VISIBLE);
                 this.styleMode = 1;
             }
        }
         
         View root = findViewById(R.id.mainFrame);
         
         // With no stored name, the background is default.jpg from the picture folder, else
         // default.gif played in a GifView, else the bg resource; mediaType follows whichever is
         // used.
         if(imageName == null) {
        	 File	file = new File(AppPaths.pictureDir + "default.jpg");
        	 if(file.exists()) {
        		 mediaType = 0;
        		 root.setBackgroundDrawable(FileNames.loadDrawable(file, Edit.this));
        	 }
        	 else {
        		 file = new File(AppPaths.pictureDir + "default.gif");
        		 if(file.exists()) {
        			 mediaType = 1;
                 	 FileInputStream in;
					 gifView = new GifView(Edit.this);
					 gifView.attachTo(root);
					 try {
						in = new FileInputStream(file);
					 } catch (Exception e1) {
						e1.printStackTrace();
						in = null;
					 }
					 gifView.load(in);
        		 }
        		 else{ 		 
        			 mediaType = 0;
        			 root.setBackgroundResource(R.drawable.bg);
        		 }
        	 }
         }
         else {
        	 
        	// An empty name, as written by saveSettingInfos when nothing was picked, shows the bg
        	// resource without trying the default files.
        	if("".equals(imageName)) {
        		
    			root.setBackgroundResource(R.drawable.bg);
        	}
        	else {
             	 
        		// Only the file-name part of the stored path is looked up, inside pictureDir,
        		// where saveSettingInfos put its copy.
        		File	file = new File(AppPaths.pictureDir + FileNames.getFileName(imageName));
                
                // If the stored file is gone, the fallback is the same as for a null name:
                // default.jpg, then default.gif, then bg.
                if(!file.exists()) {
                	
                	
                	if(imageName.equals("") && defaultSlot != -1) {
                		mediaType = 0;
            	        root.setBackgroundDrawable(FileNames.loadDrawable(new File(AppPaths.pictureDir + "default_" + defaultSlot + ".jpg"), Edit.this));                		
                	}
                	else {
                		
			        	// set background picture
			            File	f = new File(AppPaths.pictureDir + "default.jpg");
			        	
			        	if(f.exists()) {
			        		mediaType = 0;
		        	        root.setBackgroundDrawable(FileNames.loadDrawable(f, Edit.this));
			        	}
			        	else {
			        		f = new File(AppPaths.pictureDir + "default.gif");
			        		if(f.exists()) {
			        			 mediaType = 1;
			                 	 FileInputStream in;
								 gifView = new GifView(Edit.this);
								 gifView.attachTo(root);
								 
								 try {
                                     in = new FileInputStream(f);
                                 } catch (Exception e1) {
                                     e1.printStackTrace();
                                     in = null;
                                 }
								 
								 gifView.load(in);
							}
			        		else {
			        			mediaType = 0;
			        			root.setBackgroundResource(R.drawable.bg);
			        		}                    
			        	}
                	}
                }
                else {
                	 // When the file exists, a ".gif" suffix plays it in a GifView and any other
                	 // name is shown as a still picture.
                	 if(imageName.endsWith(".gif")) {
                    	 mediaType = 1;
	                	 FileInputStream  in;
	
                         gifView = new GifView(Edit.this);
                         gifView.attachTo(root);
                         
						 try {
                             in = new FileInputStream(file);
                         } catch (Exception e1) {
                             e1.printStackTrace();
                             in = null;
                         }
                         
						 gifView.load(in);	
                 	 }
                	 else {
                		 mediaType = 0;
		                 // With a slot set, the slot variant is loaded instead: name "abc" with
		                 // slot 2 loads pictureDir + "abc_2".
		                 if(defaultSlot != -1) {
		                	 root.setBackgroundDrawable(FileNames.loadDrawable(new File(AppPaths.pictureDir + FileNames.getFileName(imageName) + "_" + defaultSlot), Edit.this));
		                 }
		                 else {
		                	 root.setBackgroundDrawable(FileNames.loadDrawable(file, Edit.this)); 
		                 }
                	 }
                }
            }
        } 
         this.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {

            /** (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            public void onClick(View v) {
                // Saving happens before finishing, so the database already holds the edit when the
                // previous screen comes back.
                saveSettingInfos();
                Edit.this.finish();
            }
        });
        
        this.findViewById(R.id.set_color_btn).setOnClickListener(new View.OnClickListener() {

			
            /** (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
			public void onClick(View v) {
				// This button only gives tap feedback.
				vibrate();
			}
        });
        
        this.findViewById(R.id.set_filter_btn).setOnClickListener(new View.OnClickListener() {
			
            /** (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
			public void onClick(View v) {
				// This button only gives tap feedback.
				vibrate();
			}
        });
        
        this.findViewById(R.id.set_style_btn).setOnClickListener(new View.OnClickListener() {
			
            /** (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
			public void onClick(View v) {
				vibrate();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {					
					final GlowPadView glowPadView = (GlowPadView) findViewById(R.id.glow_pad_view);
					// The cycle uses styleMode % 3, so any value falls into one of the three
					// branches. On API 14 and up, 1 goes to 2 with the glow pad shown, 2 goes to 3
					// hidden, and anything else goes to 1 hidden. Starting from the default 2,
					// presses give 3, then 1, then 2 again.
					if((Edit.this.styleMode % 3) == 1) {
						glowPadView.setVisibility(View.VISIBLE);
						Edit.this.styleMode = 2;
					}
					else if((Edit.this.styleMode % 3) == 2) {
						glowPadView.setVisibility(View.GONE);
						Edit.this.styleMode = 3;
					}
					else {
						glowPadView.setVisibility(View.GONE);
						Edit.this.styleMode = 1;
					}
				}
				else {
					// Below API 14 the preview is shown after moving to modes 2 and 3, and hidden
					// only after moving to mode 1.
					final InCallTouchUiPreview touchUiPreview = (InCallTouchUiPreview) findViewById(R.id.inCallTouchUi);
					if((Edit.this.styleMode % 3) == 1) {
						touchUiPreview.setVisibility(View.VISIBLE);
						Edit.this.styleMode = 2;
					}
					else if((Edit.this.styleMode % 3) == 2) {
						touchUiPreview.setVisibility(View.VISIBLE);
						Edit.this.styleMode = 3;
					}
					else {
						touchUiPreview.setVisibility(View.GONE);
						Edit.this.styleMode = 1;
					}		
				}
			}
        });
        
        this.findViewById(R.id.set_image_btn).setOnClickListener(new View.OnClickListener() {
			
            /** (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
			public void onClick(View v) {
				vibrate();
	    	   	Intent intent = new Intent(Intent.ACTION_PICK);
	    	   	intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    		// Request code 10 is the one onActivityResult handles.
	    		startActivityForResult(intent, 10);								
			}
        });
        
        this.findViewById(R.id.set_default_btn).setOnClickListener(new View.OnClickListener() {
			
            /** (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
			public void onClick(View v) {
				vibrate();
				// With imageChanged 0, saveSettingInfos copies nothing and keeps the loaded image
				// name, and clearing defaultSlot drops the slot variant; the preview is not
				// redrawn here.
				Edit.this.imageChanged = 0;
	    		Edit.this.defaultSlot = -1;						
			}
        });
        
        this.findViewById(R.id.declineBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Decline and answer only close the screen and save nothing.
                Edit.this.finish();
			}
        });
        
        this.findViewById(R.id.answerBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Edit.this.finish();
			}
        });
        
        findViewById(R.id.simpleBtnView).getBackground().setAlpha(180);        

       SliderRelativeLayout sliderRelativeLayout = (SliderRelativeLayout) findViewById(R.id.sliderLayout);
       // The slider reports to handler, which only logs the events.
       sliderRelativeLayout.setHandler(this.handler);
       sliderRelativeLayout.getBackground().setAlpha(180);
       
       ViewFlipper vf = (ViewFlipper) findViewById(R.id.flipper);  
       vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));  
       vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));  
       // While the screen is open, the flipper cycles its children with push-left animations.
       vf.startFlipping();   
    }
    
}
