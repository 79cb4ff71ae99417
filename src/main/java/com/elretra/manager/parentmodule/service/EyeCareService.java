/*
 * Shows a non-cancelable eye-care reminder dialog from a started service, re-showing it on each
 * start command when it is not already visible. The dialog is built once and kept in a field, and
 * it is shown as an overlay window because a service has no activity window to attach to. Any
 * failure while building or showing is swallowed, so a start that cannot show an overlay produces
 * no dialog and no error.
 */
package com.elretra.manager.parentmodule.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.elretra.manager.commonmodule.utils.AppUpdater;

public class EyeCareService extends Service {

    /**
     * Null until the first successful build; if building throws, it stays null and the next start
     * command tries again.
     */
    AlertDialog reminderDialog;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showReminderDialog();
        // Service's default return is START_STICKY, so the system may restart the service after it
        // is killed, which calls this again and re-shows the dialog.
        return super.onStartCommand(intent, flags, startId);
    }

    private void showReminderDialog() {
        if (reminderDialog == null) {
            try {
                // The application context has no window token, which is why the window type below
                // is changed to an overlay.
                AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext(),
                        AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("温馨提示");
                builder.setMessage("长时间阅读,眼睛需要更温柔的呵护。");
                builder.setIcon(AppUpdater.getAppIcon(getApplicationContext()));
                builder.setCancelable(false);
                // The listener does nothing itself; the button click still dismisses the dialog,
                // which is kept for reuse.
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                reminderDialog = builder.create();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // overlay window type
                    reminderDialog.getWindow().setType(WindowManager.LayoutParams
                            .TYPE_APPLICATION_OVERLAY);
                } else {
                    reminderDialog.getWindow().setType(WindowManager.LayoutParams
                            .TYPE_TOAST);
                }
            } catch (Exception e) {
            }
        }

        try {
            // The isShowing check keeps repeated start commands from stacking show calls on the
            // same dialog.
            if (reminderDialog != null && !reminderDialog.isShowing()) {
                reminderDialog.show();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works through start commands.
        return null;
    }
}
