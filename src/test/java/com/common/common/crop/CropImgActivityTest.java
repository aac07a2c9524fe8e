/*
 * Checks the crop flow: CameraUtil.cropRawPhoto starts CropImgActivity for a result, the test
 * builds that activity from the started intent, and its done and cancel buttons set the result and
 * the output file. Further tests use CropImageView directly for the crop rectangle geometry, for a
 * new aspect on an already laid-out view, and for an image slide started after simulated deep
 * sleep. setUp writes a 640×480 JPEG to the host's cache as the source photo.
 */
package com.common.common.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.animation.AnimationUtils;

import app.camera.CameraUtil;

import com.wedobest.dl.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class CropImgActivityTest {
    private Activity host;
    private File source;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888);
        source = new File(host.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private Activity openCropScreen(int width, int height) {
        CameraUtil.cropRawPhoto(host, width, height, source);
        // cropRawPhoto starts the screen for a result, so the intent is taken from the host's
        // started-for-result queue.
        Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CropImgActivity.class.getName(), crop.getComponent().getClassName());
        // Made visible so the crop view is laid out before buttons are clicked.
        Activity screen = Robolectric.buildActivity(CropImgActivity.class, crop).setup().visible().get();
        TestHost.idle();
        return screen;
    }

    @Test
    public void theCropScreenSavesACropOfTheAskedAspect() throws Exception {
        Activity screen = openCropScreen(400, 300);
        screen.findViewById(R.id.crop_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File target = new File(CameraUtil.getExternalOrInternalCacheDir(host), "temp_img_after_crop.jpg");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds fills only outWidth and outHeight, enough to check the saved size of
        // 400×300.
        BitmapFactory.decodeFile(target.getPath(), bounds);
        assertEquals(400, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
    }

    @Test
    public void leavingTheCropScreenCancels() {
        Activity screen = openCropScreen(1, 1);
        screen.findViewById(R.id.crop_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // File.length is 0 for a missing or empty file, so a cancel leaves no cropped image.
        assertEquals(0, new File(CameraUtil.getExternalOrInternalCacheDir(host), "temp_img_after_crop.jpg").length());
    }

    @Test
    public void theCropRectangleKeepsA50PixelMarginAlongTheLimitingSide() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 1080, 1920);
        // Without an aspect ratio there is no rectangle to compute.
        assertNull("no aspect yet", view.computeCropRect());
        view.setAspectRatio(1, 1);
        // On 1080×1920 the width limits: 1080 − 2×50 = 980 wide, so 980 tall, top (1920 − 980) / 2
        // = 470, giving 50,470 to 1030,1450.
        assertEquals(new Rect(50, 470, 1030, 1450), view.computeCropRect());
        view.setAspectRatio(4, 3);
        view.layout(0, 0, 1920, 1080);
        // On 1920×1080 the height limits: 1080 − 100 = 980 tall, width 980×4/3 = 1306, left (1920
        // − 1306) / 2 = 307, right 1613.
        assertEquals(new Rect(307, 50, 1613, 1030), view.computeCropRect());
    }

    @Test
    public void aLaidOutViewTakesANewAspectAndSlidesItsImageBackAfterDeepSleep() {
        // Deep sleep moves elapsed real time forward but not uptime, so the two clocks differ for
        // this test.
        ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(1));
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 1080, 1920);
        view.setImageBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        // The aspect is set after layout and the image, and the cropped JPEG comes out 100 pixels
        // tall.
        view.setAspectRatio(100, 100);
        byte[] jpeg = view.getCroppedImage();
        assertEquals("cropped to the new aspect", 100, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());

        view.moveImageIntoCrop(false, false, true);
        // The slide's start time must not lie after the animation clock, which deep sleep did not
        // advance.
        assertTrue("slides now", view.getAnimation().getStartTime() <= AnimationUtils.currentAnimationTimeMillis());
    }
}
