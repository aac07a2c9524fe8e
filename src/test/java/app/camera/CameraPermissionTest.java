/*
 * Robolectric tests of CameraUtil's permission flow. They cover the READ_MEDIA_IMAGES request, the
 * banner view it adds to the activity's content, results routed through onRequestPermissionsResult
 * to a callback, and the settings dialog after a permanent denial. They also cover request codes
 * 9901 and 9902, which open the camera or album themselves; each test starts TestHost and a fresh
 * activity.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wedobest.dl.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class CameraPermissionTest {
    private static final String MEDIA = Manifest.permission.READ_MEDIA_IMAGES;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private Application app;
    private Activity activity;
    /**
     * Collects each boolean CameraUtil hands to the callback, in order; tests compare its
     * toString, such as "[false, false]".
     */
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = TestHost.start();
        // External storage is marked mounted so storage checks pass unless a test changes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A banner is any direct child of the content view that contains permission_name_tv; other
     * children are skipped.
     */
    private List<View> banners() {
        List<View> banners = new ArrayList<>();
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).findViewById(R.id.permission_name_tv) != null) {
                banners.add(content.getChildAt(i));
            }
        }
        return banners;
    }

    /**
     * Delivers a permission result as Android would, with results::add as the callback.
     */
    private void answer(int requestCode, String[] permissions, int... grants) {
        CameraUtil.onRequestPermissionsResult(activity, requestCode, permissions, grants, results::add);
    }

    @Test
    public void storagePermissionIsAskedWithItsBannerOnce() {
        // Before any grant the check fails. Asking twice with the same code, once through each
        // entry point, must still leave a single banner.
        assertFalse(CameraUtil.hasStoragePermission(activity, 9911));
        CameraUtil.requestStoragePermission(activity, 9911);
        CameraUtil.requestStorageAccess(activity, 9911);

        assertEquals(MEDIA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(9911, shadowOf(activity).getLastRequestedPermission().requestCode);
        List<View> banners = banners();
        assertEquals(1, banners.size());
        assertEquals("Storage permission", ((TextView) banners.get(0).findViewById(R.id.permission_name_tv)).getText().toString());
        assertEquals("Used to choose and save your pictures.", ((TextView) banners.get(0).findViewById(R.id.permission_content_tv)).getText().toString());

        // A grant reports true and hides the banner instead of removing it, so the same view is
        // checked for GONE.
        answer(9911, new String[]{MEDIA}, GRANTED);
        assertEquals("[true]", results.toString());
        assertEquals(View.GONE, banners.get(0).getVisibility());

        // Once the app holds the permission, both checks pass and a new activity asking for access
        // sends no request at all.
        shadowOf(app).grantPermissions(MEDIA);
        assertTrue(CameraUtil.hasStoragePermission(activity, 9911));
        assertTrue(CameraUtil.isStoragePermissionGranted(activity, 9912));
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        CameraUtil.requestStorageAccess(other, 9912);
        assertNull(shadowOf(other).getLastRequestedPermission());
    }

    @Test
    public void aForeignAppShowsNoBanner() {
        // An AppLocation constant of 1 must keep the request from adding any banner.
        TestHost.constant("AppLocation", 1);
        CameraUtil.requestStoragePermission(activity, 9912);
        assertTrue(banners().isEmpty());
    }

    @Test
    public void aDenialIsReportedAndAPermanentOneOffersTheSettings() {
        // While a rationale may still be shown for CAMERA, its denial reports false but opens no
        // dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answer(9911, new String[]{Manifest.permission.CAMERA}, DENIED);
        assertEquals("[false]", results.toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // No rationale is set for the media permission, so its denial reports false and also
        // offers the settings dialog.
        answer(9912, new String[]{MEDIA}, DENIED);
        assertEquals("[false, false]", results.toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please allow the photo permission in Settings.", shadowOf(dialog).getMessage().toString());
        // The positive button posts to the main looper; idling runs it and starts the app details
        // screen for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // With a null callback the result handler must not fail, and nothing is added to results.
        CameraUtil.requestStoragePermission(activity, 9911);
        CameraUtil.onRequestPermissionsResult(activity, 9911, new String[]{MEDIA}, new int[]{DENIED}, null);
        assertEquals("no callback only hides the banner", View.GONE, banners().get(0).getVisibility());
    }

    @Test
    public void googlePlayCodesOpenTheCameraOrAlbumOnceGranted() {
        // Code 9902 with the media grant opens the album through ACTION_GET_CONTENT.
        answer(9902, new String[]{MEDIA}, GRANTED);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Code 9901 needs both CAMERA and the media permission. With only CAMERA nothing starts
        // and the camera settings dialog shows; with both granted the capture intent starts.
        answer(9901, new String[]{Manifest.permission.CAMERA}, GRANTED);
        assertNull("needs both grants", shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Please allow the camera permission in Settings.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(9901, new String[]{Manifest.permission.CAMERA, MEDIA}, GRANTED, GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // A denied 9902 shows the photo settings dialog instead of opening the album.
        answer(9902, new String[]{MEDIA}, DENIED);
        assertEquals("Please allow the photo permission in Settings.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Codes 9901 and 9902 act on their own and never call back, and code 1234 is ignored, so
        // results stays empty through the whole test.
        answer(1234, new String[]{MEDIA}, GRANTED);
        assertTrue(results.isEmpty());
    }
}
