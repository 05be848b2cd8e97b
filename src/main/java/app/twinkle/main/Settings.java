/*
 * Holds the app's options in public fields and moves them to and from the default
 * SharedPreferences. loadSetting must run first: it sets the preferences object that saveSetting,
 * saveLastExecVersion and clearSetting all write through. saveSetting takes the four values shown
 * on the main screen and writes them together with every other field, so values changed elsewhere
 * are persisted too. clearSetting only removes stored keys and leaves the fields as they are until
 * the next load.
 */
package app.twinkle.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fc2.blog9.zze128.poffxtwinkle.R;

public class Settings {

    public SharedPreferences preferences;
    public final String defaultExecAppName = null;
    public final String defaultExecPackageName = null;
    public final String defaultExecActivity = null;

    /* 保存する設定項目 */
    public boolean terminateProtect = true;  // 実行解除されないプロテクト
    /**
     * loadSetting replaces these initial values with its own defaults: when nothing is stored,
     * terminateProtect becomes false and this field becomes true.
     */
    public boolean iconDisplay = false; // アイコン表示するか否か
    public String selfFleetGirl = null;
    /**
     * Kept as a numeric string. getPriorityValue parses it, so a non-numeric value throws
     * NumberFormatException.
     */
    public String priority = "0";
    public int smallIconIndex = 0; // ステータスバーに表示するアイコン値
    public boolean useBigIcon = true; // 大きいアイコンを使うか否か
    public boolean changeIcon = false;    // アイコンを変更するか否か
    public boolean forceJapanese = false;
    public int function = 0;
    public String execAppName = null;
    public String execPackageName = null;
    public String execActivity = null;
    public boolean princessForm = false;
    public boolean accessibilityEnabled = false;    // アクセシビリティサービスを使うか否か
    public final int NO_INIT_EXEC_VERSION = 0;    // 前回起動バージョンが未保存であることを示す値

    public int lastExecVersion = NO_INIT_EXEC_VERSION;

    public Settings() {
    }
    // 通知バー用の小さいアイコンのファイル名（空ならnull）
    public String getSmallIconFilename(Context context) {
        String[] iconFname = context.getResources().getStringArray(R.array.smallicon_filename);
        // smallIconIndex must be a valid index into the smallicon_filename array, or an
        // ArrayIndexOutOfBoundsException is thrown. An empty entry yields null.
        return ( iconFname[smallIconIndex].equals("") ) ? null : iconFname[smallIconIndex];
    }
    /*
    優先度の値を変換する
    */
    public int getPriorityValue(int iconDisp) {
        // Maps the stored choice to a value from -2 to 2: 1 gives 2, 2 gives 1, 3 gives 0 and 4
        // gives -1. For 0 the result depends on iconDisp: -2 when it is 0, -1 otherwise. Any other
        // number keeps the starting -2.
        int ret = -2;
        int priorityInt = Integer.parseInt(priority);

        switch(priorityInt) {
            case 0: ret = (iconDisp == 0) ? -2 :-1; break;
            case 1: ret = 2; break;
            case 2: ret = 1; break;
            case 3: ret = 0; break;
            case 4: ret = -1; break;
        }

        return ret;
    }

    /* 設定値を保存する */
    public void saveSetting(boolean terminateProtect, boolean iconDisp, boolean usesAccessibility, String fleetGirl)  {

        Log.d("PoffX twinkle", "===> saveSetting");
        this.terminateProtect = terminateProtect; // 実行解除されないプロテクト
        this.iconDisplay = iconDisp; // アイコン表示するか否か
        this.accessibilityEnabled = usesAccessibility;
        this.selfFleetGirl = fleetGirl;

        // Throws a NullPointerException unless loadSetting has already set preferences.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("TERMINATEPROTECT", terminateProtect);
        editor.putBoolean("ICONDISP", iconDisp);
        editor.putString("SELFLEETGIRL", fleetGirl);
        editor.putString("PRIORITY", priority);
        // Numbers are stored as strings, matching how loadSetting reads them back with getString
        // and parseInt.
        editor.putString("SMALLICON", String.valueOf(smallIconIndex));
        editor.putBoolean("USEBIGICON", useBigIcon);
        editor.putBoolean("CHANGEICON", changeIcon);
        editor.putBoolean("FORCEJAPANESE", forceJapanese);
        editor.putString("FUNCTION", String.valueOf(function));
        editor.putString("EXECAPPNAME",execAppName);
        editor.putString("EXECPACKAGENAME",execPackageName);
        editor.putString("EXECACTIVITY",execActivity);
        editor.putBoolean("PRINCESSFORM ",princessForm);
        editor.putBoolean("ACCESSIBILITY", accessibilityEnabled);
        // commit writes synchronously, so the values are on disk before this method returns.
        editor.commit();

    }

    // lastExecVersionを保存する
    public void saveLastExecVersion(int versionCode) {
        Log.d("PoffX twinkle", "===> saveLastExecVersion");
        lastExecVersion = versionCode;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("LASTEXECVERSION", lastExecVersion);
        editor.commit();
    }
    // 設定を全て消去する
    public void clearSetting() {
        Log.d("PoffX twinkle", "===> clearSetting");
        SharedPreferences.Editor editor = preferences.edit();
        // Removes every key, including LASTEXECVERSION. The fields keep their values until
        // loadSetting runs again.
        editor.clear();
        editor.commit();
    }

    // 設定値をプロファレンスファイルから読み出す
    public void loadSetting(Context context) {

        Log.d("PoffX twinkle", "===> loadSetting");
        // Sets the preferences object that every save method depends on.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        terminateProtect = preferences.getBoolean("TERMINATEPROTECT", false); // 実行解除されないプロテクト
        iconDisplay = preferences.getBoolean("ICONDISP", true); // アイコン表示するか否か
        selfFleetGirl = preferences.getString("SELFLEETGIRL", null); // 選択中の艦船娘
        priority = preferences.getString("PRIORITY", "0"); // 優先度
        // A stored value that is not a number makes parseInt throw here.
        smallIconIndex = Integer.parseInt(preferences.getString("SMALLICON", String.valueOf(0))); // 通知バー表示用アイコン番号
        useBigIcon = preferences.getBoolean("USEBIGICON", true); // 大きいアイコンを使うか否か
        changeIcon = preferences.getBoolean("CHANGEICON", false); // アイコン変更するか否か
        forceJapanese = preferences.getBoolean("FORCEJAPANESE", false); // 強制日本語表記モードを使うか否か
        function = Integer.parseInt(preferences.getString("FUNCTION", String.valueOf(0)));
        execAppName = preferences.getString("EXECAPPNAME", defaultExecAppName);
        execPackageName = preferences.getString("EXECPACKAGENAME", defaultExecPackageName);
        execActivity = preferences.getString("EXECACTIVITY", defaultExecActivity);
        princessForm = preferences.getBoolean("PRINCESSFORM ", false);
        accessibilityEnabled = preferences.getBoolean("ACCESSIBILITY", false);
        // A missing key yields NO_INIT_EXEC_VERSION, which the main screen treats as having no
        // previous version, so no version-up message is shown.
        lastExecVersion = preferences.getInt("LASTEXECVERSION", NO_INIT_EXEC_VERSION);
    }

}
