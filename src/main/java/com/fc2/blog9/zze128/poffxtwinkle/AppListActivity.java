/*
 * Lists the activities of installed apps so the user can choose which one the app launches.
 * onCreate builds an empty list and adapter, shows a spinner that cannot be cancelled, and starts
 * an AppListLoader on a separate thread, giving it this activity and the dialog. The loader can
 * reach the public list and adapter fields through the activity. Tapping a row opens
 * AppListDialogFragment with the row's label, package and activity as arguments. In that dialog,
 * Decide stores them into Settings and closes the screen, Test launches the chosen activity, and
 * Cancel only closes the dialog.
 */
package com.fc2.blog9.zze128.poffxtwinkle;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.twinkle.main.AppInfoItem;
import app.twinkle.main.AppListAdapter;
import app.twinkle.main.AppListLoader;
import app.twinkle.main.Settings;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * インストールされているアプリのアクティビティ一覧を表示します。
 */
public class AppListActivity extends AppCompatActivity implements TextView.OnEditorActionListener {

    /**
     * Created in onCreate on the main thread, so it posts work to the main looper; a worker thread
     * holding this activity can use it to reach the UI.
     */
    public Handler handler;
    /** インストールされているプログラムを表示するためのリストビューです。 */
    public ListView listView;
    /** インストールされているアプリリストが入っています。 */
    public ArrayList< AppInfoItem > apps;
    /** リストビューとリストデータを結合している変数です。 */
    public AppListAdapter adapter;
    
    /**
     * インストール済みアプリをリスト表示で選択するアクティビティです。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applist_main);
        handler = new Handler();
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);

        // Uses the platform list id, so the layout must declare its ListView with
        // android.R.id.list.
        listView = (ListView)findViewById(android.R.id.list);
        apps = new ArrayList<AppInfoItem>();
        adapter = new AppListAdapter(this, apps);
        
        // Only the loader gets a reference to this dialog, because pd is a local variable passed
        // into it.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getString(R.string.msg_progress));
        // Cannot be cancelled, so the spinner blocks the screen until the dialog is dismissed.
        pd.setCancelable(false);
        pd.show();
        
        /** インストールされているアプリをスレッドで読み込みます。 */
        Thread load = new Thread( new AppListLoader(this, pd) );
        // Loading runs off the main thread, so onCreate returns and the spinner keeps animating
        // while apps are read.
        load.start();
        
        // ListView shows this view whenever its adapter is absent or empty.
        listView.setEmptyView( findViewById(R.id.empty));
        listView.setOnItemClickListener(this.itemClickListener);

    }
    /**
     * オプションメニューを表示します。
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("AppListActivity", "*** onResume ***");
    }
    /**
     * アプリ情報のラベルで昇順ソートをするためのComparatorです。
     */
    public class LabelComparator implements Comparator<Object> {
        /**
         * Casts both sides, so any object that is not an AppInfoItem throws ClassCastException,
         * and a null label throws NullPointerException. The result is collapsed to -1, 0 or 1 and
         * ignores case. For example, "apple" against "Banana" gives -1, and "Mail" against "mail"
         * gives 0.
         */
        public int compare(Object item0, Object item1) {
            AppInfoItem appInfo0 = (AppInfoItem)item0;
            AppInfoItem appInfo1 = (AppInfoItem)item1;
            String label0 = appInfo0.label.toString();
            String label1 = appInfo1.label.toString();
            if (label0.compareToIgnoreCase(label1) > 0) {
                return 1;
            } else if (label0.compareToIgnoreCase(label1) == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }
    /**
     * リスト部分の行の選択をした時の処理です。
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes apps directly, so the order of apps must match the order the list
            // shows.
            final AppInfoItem item = apps.get(position);
            Log.d("AppListActivity" , "行ポジション=" + position + "(id=" + id + "):"
                    + item.label + "*" + item.packageName + "*" + item.className);
            
            FragmentManager fm = getFragmentManager();
            DialogFragment appListDialogfg = new AppListDialogFragment();
            Bundle bundle = new Bundle();
            // The dialog reads these three keys back and falls back to "???" when a key is
            // missing.
            bundle.putString("APPLABEL" , (String) item.label);
            bundle.putString("PACKAGE" , (String) item.packageName);
            bundle.putString("ACTIVITY" , (String) item.className);
            appListDialogfg.setArguments(bundle);
            // Uses the framework FragmentManager, matching AppListDialogFragment's base class from
            // android.app rather than the support library.
            appListDialogfg.show(fm, "dialog");
        }
    };


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves editor actions unhandled, so default handling goes on.
        return false;
    }

    /**
     * リスト選択のイベントに対し、確認のためのダイアログを表示するフラグメントです。
     */
    public static class AppListDialogFragment extends DialogFragment {
        /**
         * ダイアログを表示します。
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Log.d("PoffX twinkle" , "*** onCreateDialog ***");
            // Data comes from the arguments set before show(). The framework re-creates a fragment
            // through its no-argument constructor, so arguments survive where plain fields would
            // not.
            final String appName = this.getArguments().getString("APPLABEL" , "???");
            // 規定のダイアログを作りやすくする。
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // タイトルを設定する
            builder.setTitle( this.getString( R.string.applist_diag_title ) );
            // 本文の表示内容を設定する
            builder.setMessage( this.getString( R.string.applist_diag_msg ) + "\n: " + appName );
            // 「決定」ボタンを設定
            builder.setPositiveButton( this.getString( R.string.applist_diag_button_yes ) ,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    // 引数を取得
                    Bundle bundle = AppListDialogFragment.this.getArguments();
                    // Reads the arguments again at click time instead of capturing the outer
                    // appName, so all three values come from one bundle.
                    final String appName    = bundle.getString("APPLABEL" , "???");
                    final String packStr    = bundle.getString("PACKAGE" , "???");
                    final String activeStr  = bundle.getString("ACTIVITY" , "???");
                    Log.d("PoffX twinkle" , "決定" + appName + "/" + packStr + "/" + activeStr);
                    // 設定オブジェクト生成
                    Settings setting = new Settings();
                    // 設定ファイル読み込み
                    setting.loadSetting(AppListDialogFragment.this.getActivity());
                    // アプリ名の格納
                    setting.execAppName = appName;
                    // パッケージ名の格納
                    setting.execPackageName = packStr;
                    // アクティビティの格納
                    setting.execActivity = activeStr;
                    // Settings are loaded first and the other values are passed back unchanged, so
                    // only the three exec fields change. Without the load, the other settings
                    // would be saved with their default values.
                    setting.saveSetting(setting.terminateProtect ,
                            setting.iconDisplay ,
                            setting.accessibilityEnabled ,
                            setting.selfFleetGirl);
                    // ダイアログを閉じる
                    AppListDialogFragment.this.dismiss();
                    // アクティビティを閉じる
                    AppListDialogFragment.this.getActivity().finish();
                }
            }
            );
            // 「テスト」ボタンを設定
            builder.setNeutralButton( this.getString( R.string.applist_diag_button_test ),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 引数を取得
                    Bundle bundle = AppListDialogFragment.this.getArguments();
                    final String packStr   = bundle.getString("PACKAGE" , "???");
                    final String activeStr = bundle.getString("ACTIVITY" , "???");
                    // 実行時のアプリ決定
                    Intent execIntent = new Intent();
                    // A missing argument leaves "???" here, and starting that component throws
                    // ActivityNotFoundException.
                    execIntent.setClassName(packStr , activeStr);
                    // Starting from the fragment sends any result to this fragment with request
                    // code 111.
                    AppListDialogFragment.this.startActivityForResult( execIntent, 111);
                    // ダイアログを閉じる
                    AppListDialogFragment.this.dismiss();
                }
            });
            // 「やめとく」ボタンを設定
            builder.setNegativeButton( this.getString( R.string.applist_diag_button_cancel ),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ダイアログを閉じる
                    AppListDialogFragment.this.dismiss();
                }
            });
            // ダイアログをキャンセル可能にする
            builder.setCancelable(true);
            // setCancelable(true) lets the back key close the dialog without choosing a button.
            return builder.create();
        }
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // 外側のタッチではダイアログを閉じないようにする
            Log.d("PoffX twinkle" , "*** onActivityCreated ***");
            // Runs here because getDialog is only available after onCreateDialog. Touches outside
            // are ignored, but back still cancels.
            getDialog().setCanceledOnTouchOutside(false);
        }

        /**
         * 一時停止時にダイアログを閉じます。
         */
        @Override
        public void onPause() {
            // The dialog does not outlive a pause. For example, after Test opens another activity,
            // returning to this screen shows the list with no dialog.
            super.onPause();
            Log.d( "PoffX twinkle", "DialogCtrl onPause" );
            /* ダイアログを閉じる */
            dismiss();
        }
    }
}
