/*
 * Produces a JPEG copy of a picked image in one fixed result file, shrinking it when the source is
 * over 300 KB. compressImage reads the source path from the URI and gets temp_for_result.jpg from
 * getTempResultUri. It then either copies the file unchanged or passes it to scaleBitmapToFile,
 * which decodes it at reduced size and hands the bitmap to compressBitmapToFile to step JPEG
 * quality down until the bytes fit. Every call writes the same result file, so each call replaces
 * the previous result.
 */
package app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ImageUtil {
    /**
     * 缩小到 ？KB以下
     */
    private static final int SCALE_SIZE_KB = 300;

    /**
     * 压缩图片
     */
    public static String compressImage(final Uri fileUri, Context context) throws Exception {
        // 图片的路径
        String picPath = fileUri.getPath();
        // A URI with no path, such as an opaque one, returns an empty result without touching any
        // file.
        if (TextUtils.isEmpty(picPath)) {
            return "";
        }

        // The threshold uses whole kilobytes. For example, 307,200 bytes is 300 KB and is copied,
        // while 308,224 bytes is 301 KB and is scaled. A missing source has length 0 and takes the
        // copy branch.
        File fileOrigin = new File(picPath);
        File resultFile;
        /** 如果图片大于300KB  对图片进行压缩 */
        if ((fileOrigin.length() / 1024) > SCALE_SIZE_KB) {
            // 压缩处理
             resultFile = new File(getTempResultUri(context).getPath());
            scaleBitmapToFile(picPath, resultFile);

        } else { // 图片小于300KB  不做压缩处理
            resultFile = new File(getTempResultUri(context).getPath());
            // A failed copy returns an empty path instead of the result file.
            if (!copyFile(fileOrigin, resultFile)) {
                return "";
            }
        }

        return resultFile.getPath();
    }

    /**
     * <copyFile 复制文件>
     * @param sourceFile 原路径
     * @param targetFile 目标路径
     * @return false when reading or writing failed
     */
    public static boolean copyFile(final File sourceFile, final File targetFile) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(sourceFile).getChannel();
            outChannel = new FileOutputStream(targetFile).getChannel();
            // Copies the whole source into the target from offset 0. On an IO error compressImage
            // returns an empty path.
            outChannel.transferFrom(inChannel, 0L, inChannel.size());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // 关闭通道
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tries JPEG quality from 100 in steps of 10 until the encoded bytes are at most 300 KB,
     * stopping at quality 0 even if they are still larger. It then decodes those bytes back to a
     * bitmap and encodes that bitmap to the file at the same quality. The file is a second encode,
     * so its size can differ from the size measured in the loop. Returns the re-decoded bitmap,
     * which the caller recycles.
     */
    private static Bitmap compressBitmapToFile(final Bitmap bmp, final File file) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // quality drops before each encode, so if 80 fits, the file is written at 80.
        while (baos.toByteArray().length / 1024 > SCALE_SIZE_KB && quality > 0) {
            quality -= 10;
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.
                toByteArray()), null, null);
        FileOutputStream fos;
        try {
            // IO errors here are only logged, and the bitmap is still returned.
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 获得文件uri
     */
    public static Uri getTempResultUri(Context context) {
        File file;
        // The name is always temp_for_result.jpg, placed first in the external cache directory. If
        // that directory is null, exists() throws and the catch falls back to a Pictures folder
        // under the app's data directory. An existing file is deleted and recreated empty. A
        // missing one is not created here; writing to it later through FileOutputStream creates
        // it.
        File cacheDir = context.getExternalCacheDir();
        try {
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            file = new File(cacheDir, "temp_for_result.jpg");
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            }
        } catch (Exception e) {
            File dir = new File(context.getFilesDir().getParent() + "/"
                    + Environment.DIRECTORY_PICTURES);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            file = new File(dir, "temp_for_result.jpg");
            if (file.exists()) {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return Uri.fromFile(file);
    }

    /**
     * 缩小图片
     * @param srcPath      原图路径
     * @param outputFile   保存的图片文件
     */
    private static void scaleBitmapToFile(final String srcPath, File outputFile) {
        // 获得图片的宽高
        BitmapFactory.Options op = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel with no alpha, half of ARGB_8888. JPEG output keeps no
        // alpha anyway.
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        // The first pass fills only outWidth and outHeight and allocates no pixels. The flag is
        // cleared afterwards so that the second decode returns a real bitmap.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, op);
        op.inJustDecodeBounds = false;
        int w = op.outWidth;
        int h = op.outHeight;
        // 计算宽高缩放率
        if (w >= h && w >= 720) { //横图  720 * (720 * h / w)
            // The sample size is the longer side divided by 720, truncated. For example, 4000x3000
            // gives 5 (5.55 truncated) and decodes to about 800x600, while images with both sides
            // under 720 decode at full size. The decoder may round the sample size down to a power
            // of two, so the decoded image can be larger than the ratio suggests.
            op.inSampleSize = (int) (w / 720f);
        } else if (w <= h && h >= 720) { //竖图  (720 * w / h) * 720
            op.inSampleSize = (int) (h / 720f);
        } else {  // 小图
            op.inSampleSize = 1;
        }
        // 缩放图片
        op.inSampleSize = op.inSampleSize > 0 ? op.inSampleSize : 1;
        Bitmap bmp = BitmapFactory.decodeFile(srcPath, op);  // 解析压缩后的图片

        Bitmap bitmap = compressBitmapToFile(bmp, outputFile);

        // 释放资源 防止内存泄漏
        if (!bmp.isRecycled()) {
            bmp.recycle();
        }

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
