/*
 * Receives a picked image's path; empty means no image.
 */
package app.camera;

public interface ImagePickCallback {

    void onImagePickSuccess(String imagePath);
}
