/*
 * Requests runtime permissions through j_2 and routes the outcome. The caller's callback runs only
 * when a reports that every permission was granted. Any other outcome opens a dialog asking
 * whether to go and grant them.
 */
package com.cysazo.guitar.tuner.util;

import android.app.Activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import f.c.a.d_2;
import f.c.a.j_2;

import java.util.List;

public class PermissionUtils {

    public interface PermissionCallback {
        void onGranted();
    }

    public static void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        j_2 request = j_2.m(activity);
        request.g(permissions);
        request.h(new d_2() {
            @Override
            public void a(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    if (callback != null) {
                        callback.onGranted();
                    }
                } else {
                    // Partial grants also land here, showing the dialog for the list a received,
                    // and the callback does not run.
                    showSettingsDialog(activity, permissions);
                }
            }

            @Override
            public void b(List<String> permissions, boolean doNotAskAgain) {
                // b shows the same dialog whatever its flag says.
                showSettingsDialog(activity, permissions);
            }
        });
    }

    private static void showSettingsDialog(Activity activity, List<String> permissions) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setMessage("未授予相关权限，功能无法正常使用，是否去授权？");
        builder.addAction("否", (dialog, index) -> dialog.dismiss());
        builder.addAction("是", (dialog, index) -> {
            dialog.dismiss();
            // The 是 action dismisses the dialog first, then passes the activity and the same
            // permission list to j_2.j; 否 only dismisses.
            j_2.j(activity, permissions);
        });
        builder.show();
    }

}
