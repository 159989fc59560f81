/*
 * Measures a file or a whole directory tree and converts the byte total to the requested unit.
 */
package com.vellatra.credit.utils;

import java.io.File;

public class FileSizeUtil {
    // sizeType: 1=B, 2=KB, 3=MB, 保留两位小数
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        double size = getSize(new File(filePath));
        if (sizeType == 2) {
            size /= 1024;
        } else if (sizeType == 3) {
            size /= 1024 * 1024;
        }
        // Rounds to two decimals; e.g., 1536 bytes with sizeType 2 gives 1.5, and 1000 bytes gives
        // 0.9765625, which rounds to 0.98.
        return Math.round(size * 100) / 100.0;
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        // A null listing means a plain file or a directory that can't be listed, and its length is
        // used; a missing path gives 0.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
