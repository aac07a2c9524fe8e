/*
 * Static wrapper that forwards each call unchanged to one shared Logger named "VastLog", so all
 * VAST logging goes through a single instance; setLevel passes its Logger.LogLevel to that same
 * instance.
 */
package vast;

import com.explorestack.iab.utils.Logger;

public class VastLogger {

    public static final Logger logger = new Logger("VastLog");

    public static void info(String tag, String message) {
        logger.Hi(tag, message);
    }

    public static void debug(String message) {
        logger.rm(message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        logger.wtwq(tag, message, throwable);
    }

    public static void error(String message, Throwable throwable) {
        logger.oPPo(message, throwable);
    }

    public static void setLevel(Logger.LogLevel level) {
        logger.MHjpX(level);
    }

    public static void log(String tag, String message) {
        logger.mXeU(tag, message);
    }
}
