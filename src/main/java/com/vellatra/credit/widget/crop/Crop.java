/*
 * Builds one Intent for CropImageActivity: of sets the source Uri as data and the destination as
 * the output extra, asSquare and withMaxSize add options, and start launches it under
 * REQUEST_CROP. The caller handles the result itself, reading getOutput on RESULT_OK and getError
 * on RESULT_ERROR; pickImage separately asks for any image under REQUEST_PICK.
 */
package com.vellatra.credit.widget.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选图与裁剪：pickImage 打开相册，of(...).start 交给 CropImageActivity 裁成居中的正方形
 */
public class Crop {
    public static final int REQUEST_CROP = 6709;
    public static final int REQUEST_PICK = 9162;
    public static final int RESULT_ERROR = 404;
    /**
     * Key names shared with CropImageActivity, which reads these same extras.
     */
    static final String EXTRA_SQUARE = "square", EXTRA_MAX_X = "max_x", EXTRA_MAX_Y = "max_y", EXTRA_ERROR = "error";

    private final Intent cropIntent = new Intent();

    private Crop(Uri source, Uri destination) {
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop asSquare() {
        cropIntent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    /**
     * Both values must be positive for the limit to apply; zero in either leaves the size
     * unchanged.
     */
    public Crop withMaxSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_X, width);
        cropIntent.putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
