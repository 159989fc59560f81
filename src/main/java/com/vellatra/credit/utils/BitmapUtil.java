/*
 * Image helpers: shrink an image file and encode it as Base64 JPEG text, or write a bitmap into
 * the public Pictures folder and ask the media scanner to index it.
 */
package com.vellatra.credit.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    // 图片 (imgPath 为空时用 bitmap) 转 JPEG 的 Base64
    public static String imgToBase64(String imgPath, Bitmap bitmap) {
        // A non-null path wins, and the bitmap argument is replaced by the downsampled file.
        if (imgPath != null) {
            bitmap = getImage(imgPath);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP produces one line with no newlines, so the text can go straight into a form
        // field.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    // 按比例缩小读取, 长边不超过 800
    public static Bitmap getImage(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the width and height; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // The sample size doubles until the long side divided by it is at most 800; e.g., for
        // 3000×2000, 3000/2=1500 and 3000/4=750, so the sample is 4 and the result is about
        // 750×500.
        while (Math.max(options.outWidth, options.outHeight) / sample > 800) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(srcPath, options);
    }

    // 保存到相册目录
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The timestamp in the name keeps each save from overwriting an earlier one.
        File file = new File(dir, "credit" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            return false;
        }
        // The broadcast asks the media scanner to index the new file so it appears in the gallery.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }
}
