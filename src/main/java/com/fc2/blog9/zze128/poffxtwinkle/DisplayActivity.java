/*
 * Shows either help or About text as HTML in one text view, chosen by the DISPLAY_MODE extra. A
 * menu item cycles the text size through a resource array. onCreate maps the saved size to an
 * index in that array, the menu item moves the index forward, and onPause writes the size back to
 * this activity's preferences.
 */
package com.fc2.blog9.zze128.poffxtwinkle;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import util.text.StringUtil;

/**
 * ヘルプ・About の表示画面です。
 */
public class DisplayActivity extends AppCompatActivity {
    public SharedPreferences prefs;
    /**
     * Index into textSizes, set in onCreate and read by both onPause and the menu.
     */
    public int textSizeIndex;
    // 文字サイズの一覧
    public int[] textSizes;
    public TextView infoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PoffX twinkle",  "onCreate");
        
        Intent intent = getIntent();
        String mode = intent.getStringExtra("DISPLAY_MODE");
        
        setContentView(R.layout.display);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        // 左側にボタンを表示して、戻るボタンを設ける。
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // バージョン名
        String strVer = null;
        try {
            int flags = PackageManager.GET_META_DATA;
            // パッケージ情報取得
            PackageInfo packInfo = getPackageManager().getPackageInfo( getPackageName(), flags);
            // If the package lookup fails, strVer stays null and the About text shows "null" where
            // the version would be.
            strVer = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 表示開始
        String html = "";
        // A missing DISPLAY_MODE extra makes mode null, and this call then throws
        // NullPointerException. Any value other than "HELP" falls through to the About branch.
        if (mode.equals("HELP")) {
            // ヘルプ
            this.setTitle(R.string.app_name_help);
            toolbar.setTitle(R.string.app_name_help);
            // Puts the platform release string into the help heading's format string.
            html += StringUtil.newBuilder(String.format(this.getString(R.string.app_ver_help),
                    Build.VERSION.RELEASE)).append("<br />").toString();
            html += this.getString(R.string.app_detail_help);
        } else {
            // AboutDlg
            this.setTitle(R.string.app_name_about);
            toolbar.setTitle(R.string.app_name_about);
            html += this.getString(R.string.app_caption_about) + "<br />";
            html += this.getString(R.string.app_name_long)  + "\t" + strVer + "<br />";
            html += StringUtil.newBuilder(this.getString(R.string.caption_reprogrammed)).
                    append("<br />").toString();
            html += this.getString(R.string.caption_copyright) + "<br />" + "<br />";
            html += this.getString(R.string.app_detail_about);
        }
        // TextViewに表示
        this.infoView = (TextView) findViewById(R.id.txvInfo);
        // Html.fromHtml turns each <br /> into a line break in the Spanned text.
        Spanned spn = Html.fromHtml(html);
        infoView.setText(spn);
        
        // 前回値を取得
        textSizes = this.getResources().getIntArray(R.array.display_textsize);
        prefs = getPreferences(MODE_PRIVATE);
        Log.d("PoffX twinkle", "===> getSetting");
        // The default is the second entry, so the array needs at least two sizes. For example,
        // with sizes 12, 16, 20 and nothing saved, 16 is used and its index is 1.
        int savedSize = prefs.getInt("TEXTSIZE", textSizes[1]);
        // 格納位置
        int textSizeTable_idx = 0;
        // Keeps the last matching index; a saved size that is no longer in the array leaves the
        // index at 0.
        for ( int idx = 0 ; idx < textSizes.length ; idx++ ) {
            if ( textSizes[idx] == savedSize ) {
                textSizeTable_idx = idx;
            }
        }
        Log.d("PoffX twinkle", "textSizeTable_idx=" + textSizeTable_idx);
        textSizeIndex = textSizeTable_idx;
        // The int is passed to setTextSize(float), which uses sp units.
        infoView.setTextSize(textSizes[textSizeTable_idx]);
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.d("PoffX twinkle",  "onPause");

        // 文字サイズを保存します。
        SharedPreferences.Editor editor = this.prefs.edit();
        // Saves the size value, not the index, so the setting survives a reordered array as long
        // as the value is still in it.
        editor.putInt("TEXTSIZE", this.textSizes[this.textSizeIndex]);
        // commit writes the preference before returning.
        editor.commit();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 外部ファイルよりメニューを作ります。
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.display_options, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home: // Respond to the action bar's Up/Home button
            Log.d("PoffX twinkle",  "menu ==> home");
            this.finish();
            break;
        case R.id.menuTextSize:
            Log.d("PoffX twinkle",  "menu ==> menuTextSize");

            // Cycles through the sizes and wraps around. For example, with three sizes, index 2
            // moves to 3, which resets to 0.
            this.textSizeIndex++;
            if ( this.textSizeIndex >= this.textSizes.length ) {
                textSizeIndex = 0;
            }
            this.infoView.setTextSize(textSizes[textSizeIndex]);
            break;
        default:
            Log.d("PoffX twinkle",  "menu ==> default");
        }
        // Returns true for every item, including ones the switch does not handle.
        return true;
    }
}
