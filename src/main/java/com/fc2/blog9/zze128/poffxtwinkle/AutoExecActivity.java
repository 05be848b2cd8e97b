/*
 * Runs startup without any UI. It loads Settings and shows an error toast when selfFleetGirl is
 * not set. Otherwise it may force the Japanese locale, saves the selected data to a file, and
 * restarts the resident service with values derived from the settings. The activity finishes in
 * every case, so nothing stays on screen.
 */
package com.fc2.blog9.zze128.poffxtwinkle;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import app.twinkle.main.FleetGirlData;
import app.twinkle.main.Settings;
import app.twinkle.service.ServiceHelper;

import java.util.Locale;

public class AutoExecActivity extends AppCompatActivity {

    /**
     * 自動実行用のアクティビティです。
     * ・設定ファイル読み込み（未設定の場合はエラー表示して終了）
     * ・強制日本語ロケール
     * ・常駐サービスの起動
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // インスタンス生成
        Settings setting = new Settings();
        Log.d("PoffX twinkle", "AutoExecActivity");

        // 設定ファイル読み込み
        setting.loadSetting(this);
        
        // A null selfFleetGirl means setup has not been done, so the service is not started.
        if ( setting.selfFleetGirl == null ) {
            // エラーメッセージを表示します。
            Toast.makeText(this, this.getString(R.string.msg_autoexec_err), Toast.LENGTH_LONG).show();
        } else {
            // 強制日本語ロケール
            if ( setting.forceJapanese ) {
                // 端末のロケールが日本語以外の場合。
                String locate = Locale.getDefault().getLanguage();
                Log.d("PoffX twinkle", "*** getLanguage=" + locate + "*");
                // getLanguage gives a code such as "en", and Locale.JAPANESE.toString() gives
                // "ja", so an "en" device is switched and a "ja" device is left alone.
                if ( !locate.equals(Locale.JAPANESE.toString())) {
                    // 日本語に変更
                    Locale locale = new Locale(Locale.JAPANESE.toString());
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    // setDefault changes the locale for the whole process, while
                    // updateConfiguration changes this activity's resources.
                    getResources().updateConfiguration(config, null);
                }                
            }

            // 常駐プロセスの実行可否
            int terminateProtect = 0;
            // The settings booleans become 0 or 1 ints for the service call below.
            if ( setting.terminateProtect ) {
                terminateProtect = 1;
            }
            // アイコン表示処理
            int visibleIcon = 0;
            if ( setting.iconDisplay ) {
                visibleIcon = 1;
            }
            
            // 必要設定情報をここで設定・保存
            FleetGirlData fleetgirl = new FleetGirlData();
            fleetgirl.loadGirl(this, setting.selfFleetGirl);
            // The data is written to file before the service is stopped and started again.
            fleetgirl.saveToFile(this);
            // 常駐サービスの再起動
            ServiceHelper.stopService(this);
            // The service is stopped first, then started with the values just loaded, so the new
            // settings take effect.
            ServiceHelper.startService(this, setting, terminateProtect, setting.getPriorityValue(visibleIcon), fleetgirl);
        }
        // Reached from both branches, so the activity always closes after one pass.
        finish();
    }
}
