/*
 * Starting screen that loads the saved settings, optionally forces the Japanese locale, and then
 * fills the R.id.content container. If settings.selfFleetGirl is unset it adds the fleet-girl
 * selection fragment; otherwise it shows the main fragment through showBaseFragment.
 * showBaseFragment replaces whatever the container holds, so it also works while the selection
 * fragment is on screen.
 */
package com.fc2.blog9.zze128.poffxtwinkle;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import app.twinkle.main.MainFragment;
import app.twinkle.main.Settings;
import app.twinkle.main.UserConfirmFragment;

import java.util.Locale;

/**
 * 設定・設定後メイン機能
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PoffX twinkle", "onCreate");
        Settings settings = new Settings();
        settings.loadSetting(this);

        if (settings.forceJapanese) {
            // 日本語に強制
            final String LANG = Locale.getDefault().getLanguage();
            Log.d("PoffX twinkle", "*** getLanguage=" + LANG + "*");
            // The locale is switched before setContentView so the layout inflates with Japanese
            // resources; a device already set to Japanese skips the update.
            if (!LANG.equals(Locale.JAPANESE.toString())) {
                Locale objLocale = new Locale(Locale.JAPANESE.toString());
                Locale.setDefault(objLocale);
                Configuration config = new Configuration();
                config.locale = objLocale;
                getResources().updateConfiguration(config, null);
            }
        }

        setContentView(R.layout.fragment_base);

        if (settings.selfFleetGirl == null) {
            // 自艦情報が未設定の時
            if (savedInstanceState == null) {
                // 初回起動時にユーザー（艦娘）選択フラグメント設定
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.content, new UserConfirmFragment(), null);
                ft.commit();
            }
        }
        else {
            // 艦娘設定済みならばメインフラグメントへ
            showBaseFragment();
        }
    }

    /**
     * ユーザー（艦娘）が設定済みの状態のフラグメントへ遷移させます
     */
    public void showBaseFragment() {
        Log.d("PoffX twinkle", "*** userConfimatonComplete ***");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace rather than add, so any fragment already in the container, such as the selection
        // fragment, is removed.
        ft.replace(R.id.content, new MainFragment(), null);
        ft.commit();
    }
}
