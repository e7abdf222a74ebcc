/*
 * Reports whether the device has an active network that is connected; when there is no active
 * network, getActiveNetworkInfo returns null, which counts as offline.
 */
package org.vv.business;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检测
 */
public class NetworkDetector {

    /**
     * 设备是否有已连接的网络
     */
    public static boolean detect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

}
