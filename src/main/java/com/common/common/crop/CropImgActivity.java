/*
 * Crop screen opened through startForFile. The source path, target path and aspect sides travel as
 * intent extras, which onCreate reads back. The layout's CropImageView shows the source and saves
 * the crop. The result code is the only signal the caller gets; the cropped file is found at the
 * target path.
 */
package com.common.common.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.wedobest.dl.R;

/**
 * The crop screen: shows the source image under a crop frame of the asked width:height. Done
 * saves the crop to the target path and finishes with RESULT_OK; cancel, back or an unreadable
 * source finish with RESULT_CANCELED.
 */
public class CropImgActivity extends Activity {
    private static final String EXTRA_SOURCE = "crop_source";
    private static final String EXTRA_TARGET = "crop_target";
    private static final String EXTRA_WIDTH = "crop_width";
    private static final String EXTRA_HEIGHT = "crop_height";

    /**
     * requestCode comes back in the caller's onActivityResult. Only RESULT_OK means that
     * targetPath now holds the crop.
     */
    public static void startForFile(Activity activity, String sourcePath, int width, int height, String targetPath, int requestCode) {
        Intent intent = new Intent(activity, CropImgActivity.class)
                .putExtra(EXTRA_SOURCE, sourcePath)
                .putExtra(EXTRA_TARGET, targetPath)
                .putExtra(EXTRA_WIDTH, width)
                .putExtra(EXTRA_HEIGHT, height);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_img);
        final Intent intent = getIntent();
        final CropImageView cropView = findViewById(R.id.crop_image_view);
        // decodeFile gives null for a missing or unreadable file.
        Bitmap source = BitmapFactory.decodeFile(intent.getStringExtra(EXTRA_SOURCE));
        if (source == null) {
            // setResult has not been called yet, so finishing here returns RESULT_CANCELED.
            finish();
            return;
        }
        // With no size in the intent the frame defaults to 1:1.
        cropView.setAspectRatio(intent.getIntExtra(EXTRA_WIDTH, 1), intent.getIntExtra(EXTRA_HEIGHT, 1));
        cropView.setImageBitmap(source);

        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes without a result, which the caller sees as RESULT_CANCELED.
                finish();
            }
        });
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed save skips setResult, so the screen still closes but reports
                // RESULT_CANCELED.
                if (cropView.saveCroppedBitmap(intent.getStringExtra(EXTRA_TARGET))) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }
}
