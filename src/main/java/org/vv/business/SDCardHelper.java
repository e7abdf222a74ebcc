/*
 * Static helpers over Android external storage: one builds an app directory path under the storage
 * root and creates it if missing, one reports whether storage is mounted, and one compares the
 * free bytes on it against a threshold.
 */
package org.vv.business;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

/**
 * SD卡相关的辅助类
 */
public class SDCardHelper {

    /**
     * 获取SD卡下app的目录，不存在则创建
     */
    public static String getCacheDir(String appName) {
        // The returned string always ends in '/', for example "<root>/MyApp/". The mkdirs result
        // is ignored, so the path is returned even if creation failed.
        File sdDir = Environment.getExternalStorageDirectory();
        File appDir = new File(sdDir + "/" + appName + "/");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return sdDir + "/" + appName + "/";
    }

    /**
     * 判断sd卡是否已挂载
     */
    public static boolean hasSDCard() {
        boolean hasSDCard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        return hasSDCard;
    }

    /**
     * sd卡剩余空间是否大于指定大小
     */
    public static boolean isAvaiableSpace(long size) {
        // Stays false when storage is not mounted.
        boolean ishasSpace = false;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String sdcard = Environment.getExternalStorageDirectory().getPath();
            StatFs statFs = new StatFs(sdcard);
            long blockSize = statFs.getBlockSize();
            long blocks = statFs.getAvailableBlocks();
            // Both factors are longs, so the product cannot overflow int: 1000 free blocks of 4096
            // bytes give 4 096 000. The check is strictly greater than size, so an exact match
            // returns false.
            long availableSpare = (blocks * blockSize);
            Log.d("剩余空间", "availableSpare = " + availableSpare);
            if (availableSpare > size) {
                ishasSpace = true;
            }
        }
        return ishasSpace;
    }

}
