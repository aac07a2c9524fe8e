package app.camera;

/**
 * Told whether a camera or album permission request ended granted; false is also sent while a
 * settings dialog is still showing.
 */
public interface PermissionCallback {

    /**
     * 权限请求结果的回调
     * @param result  true: 已授权 false: 未授权
     */
    void onPermissionResult(boolean result);
}
