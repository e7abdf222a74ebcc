/*
 * Builds a dialog that asks the user to go online and cannot be dismissed without pressing a
 * button. The positive button opens the system wireless settings; the negative one calls the
 * caller's IButtonCancelClick, which a screen can use to close itself.
 */
package org.vv.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 对话框相关的辅助类
 */
public class DialogUtils {

    /**
     * 取消按钮的回调
     */
    public interface IButtonCancelClick {
        void doCancelButton();
    }

    /**
     * 提示联网：设置按钮打开系统的网络设置，取消按钮回调doCancelButton()
     */
    public static void showOnlineDialog(final Activity activity, String title,
            String message, final IButtonCancelClick cancelClick) {
        // Because setCancelable(false) is set, back or a tap outside cannot dismiss the dialog, so
        // one of the two buttons must be pressed.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen opens on top of the calling activity, which stays
                        // open.
                        activity.startActivity(new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancelClick must not be null, or a tap on Cancel throws a
                        // NullPointerException.
                        cancelClick.doCancelButton();
                    }
                }).show();
    }

}
