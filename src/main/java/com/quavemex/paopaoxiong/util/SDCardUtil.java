/*
 * Reports whether external storage is mounted and whether its free space, counted in whole
 * megabytes, falls short of a requested amount.
 */
package com.quavemex.paopaoxiong.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtil {
    private static int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
    private static int MB = 1024 * 1024;

    /**
     * 判断Sdcard是否存在
     *
     * @return true 表示存在 反之
     */
    public static boolean isMountSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * @Description: sdcard指定容量大小是否足够存储
     * @param space 容量空间 单位：M
     * @return true 表示不足
     */
    public static boolean isNotMoreFreeSpace(int space) {
        // True means too little space: a request equal to the free megabytes still counts as
        // enough.
        return space > freeSpaceOnSDCard();
    }

    /**
     * @Description: 默认需要10M空间
     * @return true 表示不足
     */
    public static boolean isNotMoreFreeSpace() {
        return isNotMoreFreeSpace(FREE_SD_SPACE_NEEDED_TO_CACHE);
    }

    private static int freeSpaceOnSDCard() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are turned into doubles before multiplying so large cards cannot overflow
        // int; the result is truncated, so 2000 blocks of 4096 bytes, about 7.8 MB, gives 7.
        double sdfreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
        return (int) sdfreeMB;
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }

}
