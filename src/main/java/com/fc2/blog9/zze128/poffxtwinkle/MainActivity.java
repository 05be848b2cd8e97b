package com.fc2.blog9.zze128.poffxtwinkle;

import a.b.g.a.l;
import a.b.h.a.h;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import app.twinkle.main.MainFragment;
import app.twinkle.main.Settings;
import app.twinkle.main.UserConfirmFragment;

import java.util.Locale;

/**
 * 設定・設定後メイン機能
 */
public class MainActivity extends h {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PoffX twinkle", "onCreate");
        Settings settings = new Settings();
        settings.loadSetting(this);

        // Forces Japanese only when the default language differs. This runs before setContentView
        // so the layout inflates with Japanese resources.
        if (settings.forceJapanese) {
            // 日本語に強制
            final String LANG = Locale.getDefault().getLanguage();
            Log.d("PoffX twinkle", "*** getLanguage=" + LANG + "*");
            if (!LANG.equals(Locale.JAPANESE.toString())) {
                // Locale.JAPANESE.toString() is "ja", the same code compared above.
                Locale objLocale = new Locale(Locale.JAPANESE.toString());
                Locale.setDefault(objLocale);
                Configuration config = new Configuration();
                config.locale = objLocale;
                getResources().updateConfiguration(config, null);
            }
        }

        setContentView(R.layout.fragment_base);

        if (settings.fleetgirlInf == null) {
            // 自艦情報が未設定の時
            if (savedInstanceState == null) {
                // 初回起動時にユーザー（艦娘）選択フラグメント設定
                l fm = (l) d();
                a.b.g.a.b_2 ft = new a.b.g.a.b_2(fm);
                ft.a(R.id.content, new UserConfirmFragment(), null, 1);
                ft.a();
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
        l fm = (l) d();
        a.b.g.a.b_2 ft = new a.b.g.a.b_2(fm);
        ft.a(R.id.content, new MainFragment(), null, 2);
        ft.a();
    }
}
