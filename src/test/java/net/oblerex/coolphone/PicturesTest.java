/*
 * Robolectric tests of the picture paths: a camera shot and a gallery pick each land in the temp
 * files and open Preview. Preview's save turns the temp picture into the default one and answers
 * 9; Preview plays a GIF's frames; and BitmapSizing picks a sample size. picture writes real
 * images with ImageIO, so the code under test decodes actual bytes.
 */
package net.oblerex.coolphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import net.oblerex.coolphone.util.AppPaths;
import net.oblerex.coolphone.util.BitmapSizing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    @Before
    public void setUp() {
        TestHost.storage(100);
    }

    /** A real picture file of the given format. */
    public static File picture(String path, String format) throws Exception {
        File file = new File(path);
        // An all-black 400x300 image, encoded in the named format, such as jpg or gif.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), format, file);
        return file;
    }

    @Test
    public void cameraAnswerWritesTheScreenPictureAndThumbnailAndOpensPreview() throws Exception {
        MainActivity main = TestHost.mainActivity().get();
        main.activityManager.getActivity("Local").findViewById(R.id.camera_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(11, request.requestCode);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera here, writing a JPEG at the output path the request asked for
        // before the result is delivered.
        picture(output.getPath(), "jpg");

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);

        Bitmap thumb = BitmapFactory.decodeFile(AppPaths.tempThumb);
        // The 400x300 shot becomes a 64x64 thumbnail, so the thumbnail's sides do not keep the
        // shot's ratio.
        assertEquals(64, thumb.getWidth());
        assertEquals(64, thumb.getHeight());
        assertTrue(new File(AppPaths.tempImage).length() > 0);
        Intent preview = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Preview.class.getName(), preview.getComponent().getClassName());
        // imgType 0 marks a camera picture; the gallery pick below is sent with 1.
        assertEquals(0, preview.getIntExtra("imgType", -1));
    }

    @Test
    public void pickedGifIsCopiedByteForByteAndPreviewSavesItAsDefault() throws Exception {
        MainActivity main = TestHost.mainActivity().get();
        main.activityManager.getActivity("Local").findViewById(R.id.photo_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10, request.requestCode);
        File gif = picture(AppPaths.cameraDir + "/picked.gif", "gif");

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));

        // Identical bytes show the picked GIF is copied as it is, not decoded and written again.
        assertArrayEquals(Files.readAllBytes(gif.toPath()), Files.readAllBytes(new File(AppPaths.tempImage).toPath()));
        ShadowActivity.IntentForResult previewRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, previewRequest.intent.getIntExtra("imgType", -1));

        // An empty default.jpg is made first, so the check after saving shows that saving a GIF
        // removes a default with another extension.
        new FileOutputStream(AppPaths.pictureDir + "default.jpg").close();
        Preview preview = Robolectric.buildActivity(Preview.class, previewRequest.intent).setup().get();
        preview.findViewById(R.id.save_btn).performClick();
        assertArrayEquals(Files.readAllBytes(gif.toPath()), Files.readAllBytes(new File(AppPaths.pictureDir + "default.gif").toPath()));
        assertFalse(new File(AppPaths.pictureDir + "default.jpg").exists());
        assertEquals(9, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());

        // the answer 9 refreshes the Setting page, which now finds the phone's contacts
        TestHost.contacts("Anna");
        // The request intent is reused only to carry the result; the list count of 1 matches the
        // single contact given to TestHost.
        shadowOf(main).receiveResult(previewRequest.intent, 9, null);
        Setting setting = (Setting) main.activityManager.getActivity("Setting");
        assertEquals(1, ((ListView) setting.findViewById(R.id.contactList)).getAdapter().getCount());
    }

    @Test
    public void previewPlaysTheFramesOfAGif() throws Exception {
        // Builds a two-frame GIF at the temp image path, with the frames told apart by their first
        // pixel, red then green; the writer gets no delay metadata.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ImageOutputStream out = ImageIO.createImageOutputStream(new File(AppPaths.tempImage));
        writer.setOutput(out);
        writer.prepareWriteSequence(null);
        for (int rgb : new int[] { 0xFF0000, 0x00FF00 }) {
            BufferedImage frame = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            frame.setRGB(0, 0, rgb);
            writer.writeToSequence(new IIOImage(frame, null, null), null);
        }
        writer.endWriteSequence();
        out.close();

        Preview preview = Robolectric.buildActivity(Preview.class, new Intent().putExtra("imgType", 1)).setup().get();
        View picture = preview.findViewById(R.id.previewImage);
        Drawable first = picture.getBackground();
        assertTrue(first instanceof BitmapDrawable);
        // Moving the main looper's clock on by a second runs every delayed post due by then, so a
        // later frame must have replaced the background drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(first, picture.getBackground());
    }

    @Test
    public void sampleSizeIsThePowerOfTwoThatFitsThePixels() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 2000;
        options.outHeight = 1500;
        // 2000x1500 is 3,000,000 pixels; each expected size is the smallest power of two whose
        // halved-down sides fit the limit. For 384,000, sample 2 gives 1000x750 = 750,000, too
        // many, and 4 gives 500x375 = 187,500.
        assertEquals(4, BitmapSizing.computeSampleSize(options, 480 * 800));
        assertEquals(1, BitmapSizing.computeSampleSize(options, 3000000));
        // 750,000 fits at 2 exactly. 46,874 is missed at 4 (187,500) and met at 8, where 250x187 =
        // 46,750 once the half in 187.5 is dropped.
        assertEquals(2, BitmapSizing.computeSampleSize(options, 750000));
        assertEquals(8, BitmapSizing.computeSampleSize(options, 750000 / 16 - 1));
    }
}
