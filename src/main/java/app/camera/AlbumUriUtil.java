package app.camera;

import android.app.Activity;
import android.net.Uri;

import com.common.common.utils.UriUtils;

public class AlbumUriUtil {

    /**
     * The file of an image that the album returned.
     */
    public static String getImagePath(Activity activity, Uri uri) {
        return UriUtils.getPath(activity, uri);
    }
}
