/*
 * Static helpers used from the screens: the app's version code, a one-button dialog, a check of
 * the system's enabled accessibility services, and start and stop of ResidentService. startService
 * packs the character and the display settings into the extras ResidentService reads. It picks a
 * foreground start when protection is on.
 */
package app.twinkle.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings.Secure;

import com.fc2.blog9.zze128.poffxtwinkle.EditorActivity;

import app.twinkle.main.FleetGirlData;
import app.twinkle.main.Settings;

/**
 * 常駐サービスの起動・停止と、画面から使う小さな処理をまとめたクラスです。
 */
public class ServiceHelper {

    // このパッケージのバージョンコード（取得できなければ0）
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // ボタン１つのメッセージダイアログを表示する
    public static void showMessage(String message, Activity activity) {
        EditorActivity.showDialog(message, activity);
    }

    // このアプリの指定クラスのアクセシビリティサービスが有効か
    public static boolean isAccessibilityServiceEnabled(Context context, String className) {
        // The setting is one string of flattened component names joined by colons, or null when
        // unset.
        String enabled = Secure.getString(context.getContentResolver(), Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName own = new ComponentName(context.getPackageName(), className);
        for (String name : enabled.split(":")) {
            // unflattenFromString returns null for an entry without a slash, and equals(null) is
            // false, so empty or malformed entries never match.
            if (own.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    // 常駐サービスを起動する（terminateProtect が1ならフォアグラウンド）
    public static void startService(Context context, Settings settings, int terminateProtect, int priority, FleetGirlData fleetGirl) {
        Intent intent = new Intent(context, ResidentService.class);
        intent.putExtra(ResidentService.EXTRA_FLEETGIRL, fleetGirl);
        intent.putExtra(ResidentService.EXTRA_TERMINATEPROTECT, terminateProtect);
        intent.putExtra(ResidentService.EXTRA_PRIORITY, priority);
        intent.putExtra(ResidentService.EXTRA_SMALLICON, settings.getSmallIconFilename(context));
        intent.putExtra(ResidentService.EXTRA_USEBIGICON, settings.useBigIcon);
        // Before Android 8 a plain startService is enough. From 8 on, a protected start uses
        // startForegroundService, and ResidentService answers it with startForeground.
        if (terminateProtect == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    // 常駐サービスを停止する（通知も消える）
    public static void stopService(Context context) {
        // Stopping destroys the service, and its onDestroy removes the notification in both modes.
        context.stopService(new Intent(context, ResidentService.class));
    }
}
