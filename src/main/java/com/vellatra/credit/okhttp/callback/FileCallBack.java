/*
 * Streams a response body to a file on disk and reports progress while doing so.
 * parseNetworkResponse creates the target directory if needed, then copies the body chunk by chunk
 * on the worker thread. After each chunk it posts a progress update to the main looper, and it
 * returns the finished File as the parsed result.
 */
package com.vellatra.credit.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/** 把响应写入 destFileDir/destFileName, 在主线程报告进度 (0..1, 总字节数) */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            // The mkdirs result is not checked; if the directory can't be made, the
            // FileOutputStream below throws IOException.
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        // total is read once before copying and is used both as the divisor for progress and as
        // the byte count passed to inProgress.
        final long total = response.body().contentLength();
        InputStream is = response.body().byteStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long sum = 0;
            int len;
            // read may return fewer than 8192 bytes, so only len bytes are written and counted
            // each time.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Progress is the bytes written so far divided by contentLength; e.g., with total
                // 16384 and a first read of 8192 bytes, sum is 8192 and progress is 0.5.
                final float progress = sum * 1.0f / total;
                // Each chunk posts its own Runnable holding that chunk's final progress value, so
                // inProgress runs on the main thread while this loop keeps writing on the worker
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total);
                    }
                });
            }
        } finally {
            // The finally block closes the streams even when a read or write throws; the partly
            // written file is left in place.
            fos.close();
            is.close();
        }
        return file;
    }
}
