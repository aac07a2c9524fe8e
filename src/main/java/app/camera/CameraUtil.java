/*
 * Launches the camera, an image picker or a crop screen, and turns each activity result into an
 * image path passed to an ImagePickCallback. A caller starts a flow with getPicFromCamera,
 * openAlbum, pickPicFromAlbum or requestCameraAlbum, then forwards its onActivityResult and
 * onRequestPermissionsResult to handleActivityResult and onRequestPermissionsResult, which
 * dispatch on this class's request codes. The camera and crop steps share fixed file names in the
 * app's cache directory, so the file one step writes is the file the next step reads. Results that
 * need scaling go through ImageUtil.compressImage on a worker thread, so in those paths the
 * callback runs off the UI thread. One static banner view, shown while storage permission is
 * requested, is shared across calls and hidden by hideTips.
 */
package app.camera;

import static com.common.common.utils.Logger.LogD;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.common.common.OnlineConfig;
import com.common.common.UserApp;
import com.common.common.crop.CropImgActivity;
import com.common.common.utils.FileStore;
import com.common.common.utils.RegionUtils;
import com.common.common.utils.ShellUtils;
import com.common.common.utils.UriUtils;
import com.safedk.android.utils.Logger;
import com.wedobest.dl.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import resource.ResourceHelper;

public class CameraUtil {
    private static final String TAG = "COM-CameraUtil";

    /**
     * Banner that showStoragePermissionTips adds to an activity's content. It is static so that a
     * second request while the banner is visible adds no duplicate, and so that hideTips can reach
     * it from a later permission callback. After it is hidden with GONE, the next request inflates
     * and adds a new banner, and this field then points at the newest one.
     */
    private static View topDesc = null;

    // 请求码

    /**
     * 从相机获取图片
     */
    private static final int GET_PIC_FROM_CAMERA = 9801;

    /**
     * 从相册获取图片
     */
    private static final int GET_PIC_FROM_ALBUM = 9802;

    /**
     * 从相册选取图片
     */
    private static final int PICK_PIC_FROM_ALBUM = 9803;

    /**
     * 裁剪图片
     */
    private static final int CROP_PIC = 9701;
    /**
     * Permission request codes recognised by onRequestPermissionsResult. The plain camera and
     * album codes go to the shared checkCameraAlbumPermissionResult, while the GOOGLE_PLAY pair
     * retries the pick directly when the permission is granted.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 9911;
    private static final int REQUEST_PERMISSION_ALBUM = 9912;
    private static final int REQUEST_PERMISSION_CAMERA_GOOGLE_PLAY = 9901;
    private static final int REQUEST_PERMISSION_ALBUM_GOOGLE_PLAY = 9902;

    /**
     * A null intent, or one no activity handles, is ignored.
     */
    public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }

        // Only ActivityNotFoundException is caught. The outcome returns later through the
        // activity's onActivityResult, where handleActivityResult recognises the request codes
        // used here.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike startActivityForResultSafely, this catches nothing. An intent with no handler
     * therefore throws to the caller, and only a null intent is skipped.
     */
    private static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }

    /**
     * Call this from the activity's onActivityResult. It ignores request codes it did not issue,
     * reports a non-OK result as an empty path, and otherwise routes by step. Camera and album
     * results either go to the crop screen, whose own result returns here as CROP_PIC, or go
     * straight to background scaling. isNeedCrop, picWidth and picHeight are not stored anywhere,
     * so the caller must pass the same values it used to start the flow.
     */
    public static void handleActivityResult(final boolean isNeedCrop, final int picWidth,
                                            final int picHeight, final ImagePickCallback imagePickCallback,
                                            final Activity activity, int requestCode, int resultCode, Intent data) {
        LogD(TAG, "onActivityResult---requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        if (requestCode != GET_PIC_FROM_CAMERA && requestCode != GET_PIC_FROM_ALBUM && requestCode != CROP_PIC && requestCode != PICK_PIC_FROM_ALBUM) {
            return;
        }
        // 不合法的响应
        if (Activity.RESULT_OK != resultCode) {
            // A cancelled result still fires the callback, with an empty string, so the caller is
            // not left waiting. Callers tell a cancel apart from a success by the empty path.
            UserApp.LogD("zhuge", "取消：" + requestCode);
            if (imagePickCallback != null) {
                imagePickCallback.onImagePickSuccess("");
            }
            return;
        }

        switch (requestCode) {
            case GET_PIC_FROM_CAMERA: // 相机
                LogD(TAG, "case GET_PIC_FROM_CAMERA---isNeedCrop:" + isNeedCrop);
                // This is the same cache directory and file name that getPicFromCamera gave the
                // camera as its output. The photo is read back from that file, and the result
                // intent itself is not read.
                File tmpFileFromCamera = new File(getExternalOrInternalCacheDir(activity), "temp_img.jpg");
                if (isNeedCrop) {
                    // No callback fires on this path yet. It fires once the crop screen returns
                    // here as CROP_PIC.
                    cropRawPhoto(activity, picWidth, picHeight, tmpFileFromCamera);
                } else {
                    Uri pictureUri = Uri.fromFile(tmpFileFromCamera);
                    // The callback is invoked from the worker thread that scaleImageInBackground
                    // starts, not from the UI thread.
                    scaleImageInBackground(activity, pictureUri, imagePickCallback);
                }
                break;

            case GET_PIC_FROM_ALBUM:     // 收到相册发来的Action
                if (isNeedCrop) {
                    // AlbumUriUtil resolves the picker's content URI to a file path before
                    // cropping.
                    cropRawPhoto(activity, picWidth, picHeight, new File(AlbumUriUtil.getImagePath(activity, data.getData())));
                } else {
                    // Uri.parse on a plain path gives a URI whose getPath returns that same path,
                    // which is what compressImage reads.
                    Uri pictureUri = Uri.parse(AlbumUriUtil.getImagePath(activity, data.getData()));
                    scaleImageInBackground(activity, pictureUri, imagePickCallback);
                }
                break;

            case CROP_PIC:      // 裁剪图片

                //回调时  压缩图片
                File tmpFile = new File(getExternalOrInternalCacheDir(activity), "temp_img_after_crop.jpg");
                Uri destinationUri = Uri.fromFile(tmpFile);
                scaleImageInBackground(activity, destinationUri, imagePickCallback);
                break;
            case PICK_PIC_FROM_ALBUM:     // 从相册获取图片
                // The path starts empty, so a result with no data reports an empty path. This
                // branch returns the raw path unscaled and on the calling thread.
                String imgPath = "";
                if (data != null) {
                    imgPath = UriUtils.getPath(activity, data.getData());
                }

                LogD(TAG, "PICK_PIC_FROM_ALBUM---path:" + imgPath);
                if (imagePickCallback != null) {
                    imagePickCallback.onImagePickSuccess(imgPath);
                }
                break;
        }

    }

    /**
     * The permission checked depends on SDK levels: READ_MEDIA_IMAGES when both the device and the
     * app's target are API 33 or higher, otherwise WRITE_EXTERNAL_STORAGE. For example, an app
     * targeting 34 on an API 33 device checks READ_MEDIA_IMAGES, while one targeting 32 on the
     * same device checks WRITE_EXTERNAL_STORAGE. Any exception, such as a failing package lookup,
     * yields false.
     */
    public static boolean hasStoragePermission(Activity activity, int requestCode) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                permission = Manifest.permission.READ_MEDIA_IMAGES;
            }
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSDKVersion >= 23
                int permissionState = ContextCompat.checkSelfPermission(activity, permission);
                return permissionState == PackageManager.PERMISSION_GRANTED;
            } else {
                // targetSDKVersion < 23
                int permissionState = PermissionChecker.checkSelfPermission(activity, permission);
                return permissionState == PermissionChecker.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks only when the permission is not already held, choosing the permission the same way
     * hasStoragePermission does, then overlays the banner while the system dialog is up. The
     * outcome arrives in the activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestStoragePermission(Activity activity, int requestCode) {
        if (!hasStoragePermission(activity, requestCode)) {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                permission = Manifest.permission.READ_MEDIA_IMAGES;
            }
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission}, requestCode);
            showStoragePermissionTips(activity);
        }
    }

    /**
     * API 24 and up. On these versions putOutputUri grants URI access to the camera apps.
     */
    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Skipped when RegionUtils reports a foreign region, and skipped when a banner is already
     * visible. Both texts come from the app's string resources, and the view ids are looked up by
     * name through ResourceHelper.
     */
    private static void showStoragePermissionTips(Activity activity) {
        if (RegionUtils.isForeign()) {
            LogD(TAG, "in Foreign not init top view");
            return;
        }
        if (topDesc != null && topDesc.getVisibility() == View.VISIBLE) {
            return;
        }
        topDesc = View.inflate(activity, ResourceHelper.getResId(
                "layout", "top_permission_desc"), null);
        int permissionNameId = ResourceHelper.getResId("id", "permission_name_tv");
        int permissionContentId = ResourceHelper.getResId("id", "permission_content_tv");
        TextView permissionNameTv = topDesc.findViewById(permissionNameId);
        permissionNameTv.setText(UserApp.curApp().getString(R.string.storage_permissions_title));
        TextView permissionContent = topDesc.findViewById(permissionContentId);
        permissionContent.setText(UserApp.curApp().getString(R.string.storage_permissions_desc));
        topDesc.setVisibility(View.VISIBLE);
        // Adds the banner to the activity's content frame beside the existing layout, at full
        // width and only as tall as its content.
        activity.addContentView(topDesc, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LogD(TAG, "addContentView.....");
    }

    /**
     * Sets the capture output to the URI that OnlineConfig.getFileUri gives for the file. On API
     * 24 and later, every activity that can handle the intent gets read and write grants on that
     * URI, and the intent carries the same flags, so the camera app can write the file. Earlier
     * versions only set the extra.
     */
    public static void putOutputUri(Activity activity, File file, Intent intent) {
        Uri imageUri = OnlineConfig.getFileUri(activity, file);
        if (isNougatOrLater()) {
            List<ResolveInfo> resList;
            PackageManager packageManager = activity.getPackageManager();
            // MATCH_DEFAULT_ONLY lists the activities an implicit start could reach, so every
            // candidate is granted access, not only the one the user picks.
            resList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // With no camera app, a toast is shown and the output extra is still set, but no
            // grants are given; the start that follows is then skipped.
            if (resList.size() == 0) {
                ShellUtils.getInstance().showToast(activity, UserApp.curApp().getString(R.string.no_camera_exist));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                return;
            }
            for (ResolveInfo resolveInfo : resList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
    }

    /**
     * 注意：以下接口主要在使用相机或相册时使用
     **/
    public static File getExternalOrInternalCacheDir(Context context) {
        // The external cache is preferred; when it is null, as with shared storage unavailable,
        // the internal cache is used. Every temp file in handleActivityResult and
        // getOrCreateCacheFile is resolved here, which keeps the writer and the reader of each
        // file on one directory.
        File parentDir = context.getExternalCacheDir();
        if (parentDir == null) {
            parentDir = context.getCacheDir();
        }
        return parentDir;
    }

    /**
     * Makes the same decision as hasStoragePermission but keeps it in a result variable. Any
     * exception leaves the result false.
     */
    public static boolean isStoragePermissionGranted(Activity activity, int requestCode) {
        boolean result = false;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                permission = Manifest.permission.READ_MEDIA_IMAGES;
            }
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSDKVersion >= 23
                int permissionState = ContextCompat.checkSelfPermission(activity, permission);
                result = permissionState == PackageManager.PERMISSION_GRANTED;
            } else {
                // targetSDKVersion < 23
                int permissionState = PermissionChecker.checkSelfPermission(activity, permission);
                result = permissionState == PermissionChecker.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Pairs with isStoragePermissionGranted the way requestStoragePermission pairs with
     * hasStoragePermission, and also shows the banner after requesting.
     */
    public static void requestStorageAccess(Activity activity, int requestCode) {
        if (!isStoragePermissionGranted(activity, requestCode)) {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                permission = Manifest.permission.READ_MEDIA_IMAGES;
            }
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission}, requestCode);
            showStoragePermissionTips(activity);
        }
    }

    /**
     * Shows a toast and returns when external storage is not mounted. CATEGORY_OPENABLE limits the
     * picker to images that can be opened as streams, and the result comes back as
     * GET_PIC_FROM_ALBUM.
     */
    public static void openAlbum(Activity activity) {
        if (!isSdCardMounted()) {
            ShellUtils.getInstance().showToast(activity, UserApp.curApp().getString(R.string.SD_not_exist));
            return;
        }

        UserApp.setAllowShowInter(false);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        startActivityForResultSafely(activity, intent, GET_PIC_FROM_ALBUM);
    }

    /**
     * Handles only the four permission codes above and ignores every other code. The camera and
     * album codes pass a settings message to checkCameraAlbumPermissionResult. The two GOOGLE_PLAY
     * codes start the pick again when granted, and otherwise show an alert whose button opens the
     * app's settings page.
     */
    public static void onRequestPermissionsResult(final Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, final PermissionCallback permissionCallback) {
        if (requestCode == REQUEST_PERMISSION_CAMERA
                || requestCode == REQUEST_PERMISSION_ALBUM
                || requestCode == REQUEST_PERMISSION_CAMERA_GOOGLE_PLAY
                || requestCode == REQUEST_PERMISSION_ALBUM_GOOGLE_PLAY) {
            switch (requestCode) {
                case REQUEST_PERMISSION_CAMERA:
                    checkCameraAlbumPermissionResult(activity, permissions, grantResults,
                            permissionCallback, UserApp.curApp().getString(R.string.setting_camera_permission));
                    break;

                case REQUEST_PERMISSION_ALBUM:
                    checkCameraAlbumPermissionResult(activity, permissions, grantResults,
                            permissionCallback, UserApp.curApp().getString(R.string.setting_album_permission));
                    break;
                case REQUEST_PERMISSION_ALBUM_GOOGLE_PLAY:
                    // The album needs a single grant, so only the first result is checked. An
                    // empty array, as from an interrupted request, counts as denied.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openAlbum(activity);
                    } else {
                        FileStore.getInstance().showAlertDialog(activity, UserApp.curApp().getString(R.string.apply_permission),
                                UserApp.curApp().getString(R.string.setting_album_permission), UserApp.curApp().getString(R.string.to_setting), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        // Opens this app's details page in system settings, where
                                        // the user can grant the permission by hand.
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                        startActivitySafely(activity, intent);
                                    }
                                },
                                null);
                    }
                    break;
                case REQUEST_PERMISSION_CAMERA_GOOGLE_PLAY:
                    // The camera case needs two results, both granted. For example, [GRANTED,
                    // DENIED] or a single-entry array shows the alert.
                    if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        CameraUtil.getPicFromCamera(activity);
                    } else {
                        FileStore.getInstance().showAlertDialog(activity, UserApp.curApp().getString(R.string.apply_permission),
                                UserApp.curApp().getString(R.string.setting_camera_permission), UserApp.curApp().getString(R.string.to_setting), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                        startActivitySafely(activity, intent);
                                    }
                                },
                                null);
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Has three outcomes. If the permission is granted, it reports true. If it is denied while the
     * system will still show a rationale, it reports false quietly, so the next request can prompt
     * again. Otherwise, as after the user chose not to be asked again, it shows a dialog that
     * points to settings. Only the first entry of each array is examined, and a null callback only
     * hides the banner.
     */
    private static void checkCameraAlbumPermissionResult(final Activity activity, String[] permissions, int[] grantResults, PermissionCallback permissionBack, String permissionDesc) {
        if (permissionBack == null) {

            hideTips();
            LogD(TAG, "checkCameraAlbumPermissionResult permissionBack is null");
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hideTips();
            permissionBack.onPermissionResult(true);
            return;
        }
        if (permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
            hideTips();
            permissionBack.onPermissionResult(false);
            return;
        }

        // The banner stays up while this dialog is open. Either button hides it.
        FileStore.getInstance().showPermissionDialog(activity, UserApp.curApp().getString(R.string.apply_permission),
                permissionDesc, UserApp.curApp().getString(R.string.to_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideTips();
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        startActivitySafely(activity, intent);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        hideTips();
                    }
                });
        // This runs right after the dialog is shown, so the caller learns of the denial before the
        // user presses any button.
        permissionBack.onPermissionResult(false);
    }

    /**
     * Makes sure temp_img.jpg exists in the cache directory and hands its URI to the camera as the
     * output. It then starts the capture with GET_PIC_FROM_CAMERA, and handleActivityResult reads
     * the photo back from that same file.
     */
    public static void getPicFromCamera(Activity activity) {
        LogD(TAG, "getPicFromCamera");
        if (!isSdCardMounted()) {
            ShellUtils.getInstance().showToast(activity, UserApp.curApp().getString(R.string.SD_not_exist));
            return;
        }
        UserApp.setAllowShowInter(false);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = getOrCreateCacheFile(activity, "temp_img.jpg");
        putOutputUri(activity, file, intent);
        intent.putExtra("return-data", false);
        startActivityForResultSafely(activity, intent, GET_PIC_FROM_CAMERA);
    }

    public static void cropRawPhoto(Activity activity, int picWidth, int picHeight, File file) {
        LogD(TAG, "cropRawPhoto");
        String sourceImagePath = file.getAbsolutePath();
        // The crop screen writes its output to this fixed name, and the CROP_PIC branch of
        // handleActivityResult reads it back.
        String targetPath = getOrCreateCacheFile(activity, "temp_img_after_crop.jpg").getAbsolutePath();

        // A width or height of 1 counts as unspecified, and both then become 700. For example,
        // 1x400 becomes 700x700, while 300x400 passes through unchanged.
        if (picWidth == 1 || picHeight == 1) {
            picWidth = 700;
            picHeight = 700;
        }
        CropImgActivity.startForFile(activity, sourceImagePath, picWidth, picHeight, targetPath, CROP_PIC);
    }

    /**
     * Returns the file even if creating it failed, because the IO error is only logged. Callers
     * may therefore get a path that does not exist yet.
     */
    public static File getOrCreateCacheFile(Activity activity, String cacheFileName) {
        File cacheFile = new File(getExternalOrInternalCacheDir(activity), cacheFileName);
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cacheFile;
    }

    /**
     * Accepts exactly "camera" or "album", case-sensitive. Any other string, including null,
     * throws a RuntimeException.
     */
    public static void requestCameraAlbum(Activity activity, String type) {
        LogD(TAG, "requsetCameraAlbum---type:" + type);
        if ("camera".equals(type)) {
            getPicFromCamera(activity);
        } else if ("album".equals(type)) {
            openAlbum(activity);
        } else {
            throw new RuntimeException("启动的入参不对 没有对应的type ");
        }
    }

    /**
     * 判断SD卡是否被挂载.
     * @return 有SD卡则返回true,否则false.
     */
    public static boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    /**
     * Hides the banner with GONE instead of removing it, so the view stays in the activity's
     * layout.
     */
    private static void hideTips() {
        if (topDesc != null) {
            LogD(TAG, "....hideTips");
            LogD(TAG, "onResume....topDesc GONE");
            topDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Starts one new thread per call, named scaleImgThread, and passes the path from compressImage
     * to the callback on that thread. Any exception becomes an empty path. A callback that touches
     * views must switch back to the UI thread itself.
     */
    public static void scaleImageInBackground(final Activity activity, final Uri uri, final ImagePickCallback callback) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                String imagePath = "";
                try {
                    imagePath = ImageUtil.compressImage(uri, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onImagePickSuccess(imagePath);
                }
            }
        }, "scaleImgThread");
        th.start();
    }

    /**
     * resolveActivity checks that some app handles ACTION_PICK for images before starting it. If
     * none does, the callback gets an empty path at once. Otherwise the path returns through
     * handleActivityResult as PICK_PIC_FROM_ALBUM, unscaled.
     */
    public static void pickPicFromAlbum(Activity activity, final ImagePickCallback imagePickCallback) {
        LogD(TAG, "pickPicFromAlbum");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");//相片类型
        ResolveInfo ri = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri != null) {
            startActivityForResultSafely(activity, intent, PICK_PIC_FROM_ALBUM);
        } else if (imagePickCallback != null) {
            imagePickCallback.onImagePickSuccess("");
        }
    }
}
