/*
 * Robolectric tests of CameraUtil and ImageUtil for taking, picking and cropping photos. The test
 * plays the other apps by writing JPEG files where CameraUtil expects them, then feeds
 * handleActivityResult and reads the path it hands back through a queue. It also checks
 * compression against a 300 KB limit, the crop size extras, and what happens without a camera,
 * without storage or with an unknown type.
 */
package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilTest {
    private Activity activity;
    /**
     * next() waits up to ten seconds for a path, while the plain poll() calls expect the callback
     * to have run already; four slots cover the results of one test.
     */
    private final BlockingQueue<String> picked = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() {
        TestHost.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes a width×height JPEG at quality 100. Noise fills every pixel with seeded random opaque
     * colours, so a 1600×1200 noisy image passes 300 KB while plain images stay small.
     */
    static File jpeg(File file, int width, int height, boolean noise) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (noise) {
            int[] pixels = new int[width * height];
            Random random = new Random(7);
            for (int i = 0; i < pixels.length; i++) {
                // 0xFF000000 sets full alpha and nextInt(0xFFFFFF) supplies the RGB bits; seed 7
                // gives the same bytes on every run.
                pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private void result(boolean crop, int requestCode, int resultCode, Intent data) {
        // Every result uses 1 and 1 as its size arguments and picked::add as the callback.
        CameraUtil.handleActivityResult(crop, 1, 1, picked::add, activity, requestCode, resultCode, data);
    }

    private String next() throws InterruptedException {
        String path = picked.poll(10, TimeUnit.SECONDS);
        assertTrue("no callback", path != null);
        return path;
    }

    /**
     * Camera, album and crop results all come back as this one path in the external cache.
     */
    private File resultFile() {
        return new File(activity.getExternalCacheDir(), "temp_for_result.jpg");
    }

    private ShadowActivity.IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void photosFromTheCameraTheAlbumAndTheCropComeBackAsACompressedFile() throws Exception {
        // Registers an app that resolves the capture intent; without one no camera is found, as
        // the last test shows.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        CameraUtil.requestCameraAlbum(activity, "camera");
        ShadowActivity.IntentForResult capture = started();
        assertEquals(9801, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is temp_img.jpg in the external cache, shared through the app's
        // FileProvider authority.
        assertEquals("content://com.wedobest.dl.fileprovider/external_cache/temp_img.jpg", output.toString());
        // The test stands in for the camera by writing the 64×48 photo there before reporting
        // RESULT_OK with no data.
        byte[] shot = Files.readAllBytes(jpeg(new File(activity.getExternalCacheDir(), "temp_img.jpg"), 64, 48, false).toPath());
        result(false, 9801, Activity.RESULT_OK, null);
        assertEquals(resultFile().getPath(), next());
        assertArrayEquals("small photos are copied as they are", shot, Files.readAllBytes(resultFile().toPath()));

        CameraUtil.requestCameraAlbum(activity, "album");
        ShadowActivity.IntentForResult album = started();
        assertEquals(9802, album.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        File albumPhoto = jpeg(new File(activity.getCacheDir(), "album.jpg"), 32, 32, false);
        // An album result carries the chosen photo's Uri as its data.
        result(false, 9802, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(albumPhoto)));
        assertEquals(resultFile().getPath(), next());

        // Crop results use code 9701 and read temp_img_after_crop.jpg from the external cache.
        jpeg(new File(activity.getExternalCacheDir(), "temp_img_after_crop.jpg"), 40, 40, false);
        result(true, 9701, Activity.RESULT_OK, null);
        assertEquals(resultFile().getPath(), next());
    }

    @Test
    public void pickingReturnsThePickedFileItself() throws Exception {
        CameraUtil.pickPicFromAlbum(activity, picked::add);
        assertEquals("no gallery app", "", picked.poll());

        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.gallery";
        gallery.activityInfo.name = "Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        CameraUtil.pickPicFromAlbum(activity, picked::add);
        assertEquals(9803, started().requestCode);
        File photo = jpeg(new File(activity.getCacheDir(), "picked.jpg"), 16, 16, false);
        // Code 9803 returns the picked file's own path, not the shared result file.
        result(false, 9803, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(photo.getPath(), next());
    }

    @Test
    public void resultsThatAreNotCameraUtilsOrCancelled() throws Exception {
        // An unknown code never calls back, and a cancelled camera result calls back with "".
        result(false, 1234, Activity.RESULT_OK, null);
        assertNull(picked.poll());
        result(false, 9801, Activity.RESULT_CANCELED, null);
        assertEquals("", picked.poll());
        result(false, 9803, Activity.RESULT_OK, null);
        assertEquals("no data", "", picked.poll());
    }

    @Test
    public void photosOver300KbAreScaledDownAndRecompressed() throws Exception {
        File big = jpeg(new File(activity.getCacheDir(), "big.jpg"), 1600, 1200, true);
        // The noisy 1600×1200 input is first shown to be over 300 * 1024 bytes, and the compressed
        // output must be at most that.
        assertTrue(big.length() > 300 * 1024);
        String path = ImageUtil.compressImage(Uri.fromFile(big), activity);
        assertTrue(new File(path).length() <= 300 * 1024);

        File small = jpeg(new File(activity.getCacheDir(), "small.jpg"), 300, 300, true);
        assertTrue(small.length() <= 300 * 1024);
        path = ImageUtil.compressImage(Uri.fromFile(small), activity);
        // A file at or under the limit comes back byte for byte.
        assertArrayEquals(Files.readAllBytes(small.toPath()), Files.readAllBytes(new File(path).toPath()));
        // An empty Uri and a file that does not exist both give "".
        assertEquals("", ImageUtil.compressImage(Uri.parse(""), activity));
        assertEquals("unreadable", "", ImageUtil.compressImage(Uri.fromFile(new File(activity.getCacheDir(), "gone.jpg")), activity));
    }

    @Test
    public void cropAsksTheCropScreenForTheDefault700SquareWhenASideIsOne() throws Exception {
        File photo = jpeg(new File(activity.getCacheDir(), "p.jpg"), 20, 20, false);
        // A side of 1 makes both crop extras 700, even though the other side is 500; with 400×300
        // the height is passed as 300.
        CameraUtil.cropRawPhoto(activity, 1, 500, photo);
        Intent crop = started().intent;
        assertEquals(700, crop.getIntExtra("crop_width", 0));
        assertEquals(700, crop.getIntExtra("crop_height", 0));
        CameraUtil.cropRawPhoto(activity, 400, 300, photo);
        assertEquals(300, started().intent.getIntExtra("crop_height", 0));
    }

    @Test
    public void withoutACameraStorageOrAValidTypeNothingOpens() {
        // checkActivities(true) makes Robolectric reject intents that no app resolves, and no
        // camera is registered here.
        shadowOf(activity.getApplication()).checkActivities(true);
        CameraUtil.requestCameraAlbum(activity, "camera");
        // Idling runs work posted to the main looper before the toast is read.
        TestHost.idle();
        assertNull(started());
        assertEquals("No camera app was found on this device.", ShadowToast.getTextOfLatestToast());

        // An unknown type must throw a RuntimeException mentioning type; the AssertionError is an
        // Error, so the catch does not swallow it.
        try {
            CameraUtil.requestCameraAlbum(activity, "video");
            throw new AssertionError("accepted video");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("type"));
        }
        // Read-only storage counts as unavailable, so the album does not open either.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        CameraUtil.requestCameraAlbum(activity, "album");
        TestHost.idle();
        assertNull(started());
        assertEquals("The storage card is not available.", ShadowToast.getTextOfLatestToast());
    }
}
