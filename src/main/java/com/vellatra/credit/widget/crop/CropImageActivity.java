/*
 * Has no screen: onCreate reads the source, options and output Uri from its Intent, crops, writes
 * a JPEG at quality 90, sets the result and finishes at once. Any exception along the way becomes
 * RESULT_ERROR with the exception in the error extra.
 */
package com.vellatra.credit.widget.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪：读入源图，取居中正方形，缩到最大尺寸以内，以 JPEG 写到目标 Uri，返回结果
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getData();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            // Missing extras read as false and 0, meaning no square crop and no size limit.
            Bitmap bitmap = crop(source, intent.getBooleanExtra(Crop.EXTRA_SQUARE, false),
                    intent.getIntExtra(Crop.EXTRA_MAX_X, 0), intent.getIntExtra(Crop.EXTRA_MAX_Y, 0));
            try (OutputStream out = openOutput(output)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap crop(Uri source, boolean square, int maxX, int maxY) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, so the full image is never decoded just to learn
        // its size.
        options.inJustDecodeBounds = true;
        try (InputStream in = openInput(source)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int w = options.outWidth, h = options.outHeight;
        if (w <= 0 || h <= 0) throw new IOException("无法读取图片");
        // 先按 2 的倍数缩小解码，保证仍不小于最大尺寸
        int sample = 1;
        while (maxX > 0 && maxY > 0 && w / (sample * 2) >= maxX && h / (sample * 2) >= maxY) sample *= 2;
        // Example: 4000x3000 with max 500x500 tries 2 (2000x1500) and 4 (1000x750), stops at 8
        // because 375 < 500, so decoding at sample 4 gives about 1000x750.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = openInput(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) throw new IOException("无法读取图片");
        w = bitmap.getWidth();
        h = bitmap.getHeight();
        if (square) {
            int side = Math.min(w, h);
            // Takes the middle: for 1000x750 the side is 750, starting at x 125 and y 0.
            bitmap = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
            w = h = side;
        }
        if (maxX > 0 && maxY > 0 && (w > maxX || h > maxY)) {
            // The smaller ratio keeps the aspect and fits both limits: 750x750 into 500x500 scales
            // by 2/3 to 500x500; max(1, ...) keeps a side from rounding to zero.
            float scale = Math.min(maxX / (float) w, maxY / (float) h);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
        return bitmap;
    }

    private InputStream openInput(Uri uri) throws IOException {
        // file Uris open the path directly; other schemes go through the content resolver.
        if ("file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        return getContentResolver().openInputStream(uri);
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            // Creates missing parent folders so the file can be written.
            file.getParentFile().mkdirs();
            return new FileOutputStream(file);
        }
        return getContentResolver().openOutputStream(uri);
    }
}
