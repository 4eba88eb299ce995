package net.oblerex.coolphone.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its pictures on external storage. The folders are made when the class loads,
 * before anything is written there.
 */
public final class AppPaths {

    static final String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/coolphone";

    /** where the camera writes its picture (no trailing '/') */
    public static final String cameraDir = root + "/camera";

    /** the saved call-screen pictures, with default.jpg or default.gif */
    public static final String pictureDir = root + "/picture/";

    /** the saved 64 x 64 thumbnails */
    public static final String thumbDir = root + "/thumb/";

    /** the picture last taken or picked, before it is saved */
    public static final String tempImage = root + "/temp_image";

    /** the thumbnail of tempImage */
    public static final String tempThumb = root + "/temp_thumb";

    static {
        new File(cameraDir).mkdirs();
        new File(pictureDir).mkdirs();
        new File(thumbDir).mkdirs();
    }

    private AppPaths() {
    }
}
