package net.oblerex.coolphone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

import net.oblerex.coolphone.util.AppPaths;

/**
 * The Class Local.
 *   本地图库
 */
public class Local extends CoolPhoneActivity
{
	/**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState If the activity is being re-initialized after previously being
     *        shut down then this Bundle contains the data it most recently supplied in
     *        onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // This page is embedded in MainActivity's pager under the id "Local".
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local);
        
        this.findViewById(R.id.camera_btn).setOnClickListener(new View.OnClickListener() {

            /*
             * (non-Javadoc)
             * 
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            public void onClick(final View v) {
            	// The camera writes its picture to cameraDir/camera_temp.jpg. MainActivity reads
            	// that same path for request code 11, so the two must stay equal.
            	final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);  
        		//下面这句指定调用相机拍照后的照片存储的路径  
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppPaths.cameraDir + "/camera_temp.jpg"))); 
                startActivityForResult(intent, 11); 
            }
        });
        
        this.findViewById(R.id.photo_btn).setOnClickListener(new View.OnClickListener() {

            /*
             * (non-Javadoc)
             * 
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            public void onClick(final View v) {
                // Request code 10 is the gallery pick, which MainActivity handles as a content
                // Uri.
                final Intent intent2 = new Intent(Intent.ACTION_PICK);
                intent2.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent2, 10);
            }
        });
    }
}
