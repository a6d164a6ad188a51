/*
 * Turns byte counts into short readable strings: getFileSize reads a file's length through its
 * stream channel, and formatSize scales that length to B, KB, MB or GB with two decimals.
 */
package com.cysazo.guitar.tuner.util;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class FileUtils {
    /**
     * Each unit is 1024 times the one before it; for example, 1536 becomes 1.5 in KB and prints as
     * "1.50KB".
     */
    public static String formatSize(long mSize) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (mSize == 0) {
            return "0B";
        } else if (mSize < 1024) {
            return df.format((double) mSize) + "B";
        } else if (mSize < 1048576) {
            return df.format((double) mSize / 1024) + "KB";
        } else if (mSize < 1073741824) {
            return df.format((double) mSize / 1048576) + "MB";
        } else {
            return df.format((double) mSize / 1073741824) + "GB";
        }
    }

    /**
     * Returns 0 when the file is missing or when opening or sizing it throws.
     */
    public static long getFileSize(File file) {
        long size = 0;
        try {
            //读取文件大小
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    size = fis.getChannel().size();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String getFormattedFileSize(File file) {
        return formatSize(getFileSize(file));
    }
}
