/*
 * Fixed set of numeric VAST error codes; the private constructor means only the thirteen constants
 * below exist, so instances can be compared by reference.
 */
package vast;

import androidx.annotation.NonNull;

public class VastErrorCode {

    public static final VastErrorCode PARSE_ERROR = new VastErrorCode(100);
    public static final VastErrorCode VALIDATION_ERROR = new VastErrorCode(101);
    public static final VastErrorCode WRAPPER_LIMIT = new VastErrorCode(202);
    public static final VastErrorCode MEDIA_NOT_FOUND = new VastErrorCode(300);
    public static final VastErrorCode MEDIA_LOAD_FAILED = new VastErrorCode(301);
    public static final VastErrorCode MEDIA_UNSUPPORTED = new VastErrorCode(302);
    public static final VastErrorCode MEDIA_PLAYBACK_ERROR = new VastErrorCode(303);
    public static final VastErrorCode LINEAR_ERROR = new VastErrorCode(400);
    public static final VastErrorCode NONLINEAR_ERROR = new VastErrorCode(401);
    public static final VastErrorCode COMPANION_ERROR = new VastErrorCode(403);
    public static final VastErrorCode UNDEFINED_ERROR = new VastErrorCode(405);
    public static final VastErrorCode GENERAL_ERROR = new VastErrorCode(600);

    public static final VastErrorCode TIMEOUT_ERROR = new VastErrorCode(900);

    /**
     * Exposed both directly and through getCode.
     */
    public final int code;

    private VastErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    @Override
    public String toString() {
        // Renders only the number, e.g. MEDIA_NOT_FOUND prints "300".
        return String.format("%s", code);
    }
}
