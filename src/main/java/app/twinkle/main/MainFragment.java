/*
 * Drives the app's main screen: it loads stored settings into a Settings object, fills a spinner
 * from a string-array resource of comma-separated rows, and wires up the start, cancel and
 * accessibility controls. The start button saves the screen state, writes the chosen entry's data
 * through FleetGirlData, and restarts the service through ServiceHelper; cancel only stops it. The
 * options menu creates launcher shortcuts, resets or opens settings, and starts helper screens.
 * Spinner positions index the VoiceList built in onCreateView, so every handler maps the selection
 * back to a key with getEntryLabel. saveSettings writes the controls back on demand and again in
 * onStop.
 */
package app.twinkle.main;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fc2.blog9.zze128.poffxtwinkle.DisplayActivity;
import com.fc2.blog9.zze128.poffxtwinkle.EditorActivity;
import com.fc2.blog9.zze128.poffxtwinkle.PrefarencesActivity;
import com.fc2.blog9.zze128.poffxtwinkle.R;
import com.fc2.blog9.zze128.poffxtwinkle.ServiceConfigActivity;
import com.fc2.blog9.zze128.poffxtwinkle.TwinkleService;

import app.twinkle.service.ServiceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class MainFragment extends Fragment {

    public View rootView;
    public Toolbar toolbar;
    public Button startButton;
    public Button cancelButton;
    public Spinner fleetGirlSpinner;
    public CheckBox terminateProtectCheck;
    public CheckBox iconDispCheck;
    public CheckBox accessibilityCheck;
    public TextView installNoteView;
    public TextView iconDispDescription;
    public TextView accessibilityDescription;
    /**
     * Counts shortcuts created from this fragment instance. It starts at 0 each time the fragment
     * is created and supplies the last part of each shortcut ID.
     */
    public int shortcutCounter;

    /**
     * Shared by every handler here. loadSetting in onCreateView must run before any save, because
     * saving writes through the preferences object that loadSetting sets.
     */
    public Settings settings = new Settings();
    /**
     * Built in onCreateView in the same order as the spinner's items, so a spinner position is
     * also an index into its entries.
     */
    public VoiceList fleetGirls;   // 読み込んだ艦船娘リスト



    /*  Fragmentクラス用オーバーライドメソッド群 */
    @Override
    public void onCreate (Bundle save_instance_state){
        super.onCreate(save_instance_state);
        Log.d("PoffX twinkle", "*** MainFragment onCreate ***");
    }
    @Override
    public void onResume () {
        super.onResume();
        Log.d("PoffX twinkle", "onResume");
    }
    @Override
    public void onPause () {
        super.onPause();
        Log.d("PoffX twinkle", "onPause");
    }
    @Override
    public void onStop () {
        super.onStop();
        Log.d("PoffX twinkle", "onStop");
        // Persists the controls' current state each time the screen stops, so changes made without
        // pressing start are kept.
        saveSettings();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Log.d("PoffX twinkle", "onCreateView");

        rootView = inflater.inflate( R.layout.main, parent, false);
        /* タイトル */
        toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name_long);
        /* ボタン群 */
        startButton = (Button) rootView.findViewById(R.id.btnStart);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        /* スピナー */
        fleetGirlSpinner = (Spinner)rootView.findViewById(R.id.spnFleetGirl);
        /* チェックボックス群*/
        terminateProtectCheck = (CheckBox) rootView.findViewById(R.id.chkTerminateProtect);
        iconDispCheck = (CheckBox) rootView.findViewById(R.id.chkIconDisp);
        accessibilityCheck = (CheckBox)rootView.findViewById(R.id.chkAccessibilityService);
        /* テキストステータス */
        installNoteView = (TextView) rootView.findViewById(R.id.txvInstallNote);
        iconDispDescription = (TextView)rootView.findViewById(R.id.txvIconDispDescription);
        accessibilityDescription = (TextView)rootView.findViewById(R.id.txvAccessibilitySvcDescription);

        /* ボタン動作設定 */
        startButton.setOnClickListener(startClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        accessibilityCheck.setOnClickListener(accessibilityClickListener);

        /* 設定を読み込み */
        settings.loadSetting(getActivity());

        if( settings.selfFleetGirl == null ) {
            /* データベース初期化作業を実行する */
            Log.d("PoffX twinkle", "初回起動っぽい");
            // No stored selection means a first launch or a reset of settings. Opening and closing
            // a readable database through this SQLiteOpenHelper makes it create or upgrade the
            // database file now, rather than on the first query.
            VoiceDb database = new VoiceDb();
            SQLiteOpenHelper helper = database.new VoiceDbHelper(getActivity());
            helper.getReadableDatabase().close();
            helper.close();
        }


        /* スピナー設定 */
        fleetGirls = new VoiceList();
        // One row per spinner item; the array order sets both the spinner order and the entry
        // indexes used everywhere else.
        String[] girlArray = getActivity().getResources().getStringArray(R.array.fleet_girls);
        fleetGirls.entries = new VoiceEntry[girlArray.length];
        Log.d("長さ＝", "ながさ" + fleetGirls.entries.length);
        for(int idx = 0; idx < girlArray.length; idx++) {
            // Each array row is comma separated: key, name, image name, voice key, ship type, then
            // an optional column. A row needs at least five columns. The sixth column marks a new
            // entry, e.g.
            // "a,b,c,d,e,New" gives isNew true, and a row with five columns gives false.
            String[] columns = girlArray[idx].split(",");
            fleetGirls.entries[idx] = new VoiceEntry();
            fleetGirls.entries[idx].label = columns[0];
            fleetGirls.entries[idx].name = columns[1];
            fleetGirls.entries[idx].fileName = columns[2];
            fleetGirls.entries[idx].shipType = columns[4];
            /* 6列目が"New"なら新着扱い */
            fleetGirls.entries[idx].isNew = columns.length >= 6 && columns[5].equalsIgnoreCase("New");
        }
        // The list passed to the adapter's constructor is swapped for the filled list through the
        // public items field before the adapter is attached to the spinner.
        ArrayList<ListItem> itemList = new ArrayList<>();
        IconListAdapter adapter = new IconListAdapter(getActivity(), itemList);
        ArrayList<ListItem> items = new ArrayList<>();
        Log.d("PoffX twinkle", "*** itemset *** count=" + fleetGirls.entries.length);
        for(int idx = 0; idx < fleetGirls.entries.length; idx++) {
            ListItem item = new ListItem();
            item.name = fleetGirls.entries[idx].name;
            // The key is the same getEntryLabel value that saveSettings stores as selfFleetGirl
            // and that the selection loop below compares against.
            item.key = fleetGirls.getEntryLabel(idx);
            item.iconName = fleetGirls.entries[idx].fileName;
            item.shipType = fleetGirls.entries[idx].shipType;
            item.isNew = fleetGirls.entries[idx].isNew;
            items.add(item);
        }
        adapter.items = items;
        Log.d("PoffX twinkle", "*** itemset End ***");
        fleetGirlSpinner.setAdapter(adapter);

        // The checkboxes show the loaded values; on a first launch these are loadSetting's
        // defaults.
        terminateProtectCheck.setChecked(settings.terminateProtect);
        iconDispCheck.setChecked(settings.iconDisplay);
        accessibilityCheck.setChecked(settings.accessibilityEnabled);

         /* 艦船娘の初期選択 */
        for(int idx = 0; idx < fleetGirls.entries.length; idx++) {
            /* 現在使われている艦船娘に選択カーソルを合わせる */
            if( fleetGirls.getEntryLabel(idx).equals(settings.selfFleetGirl) ) {
                // Only the first matching key is selected. When nothing matches, as when the
                // stored selection is null, no selection is set here.
                fleetGirlSpinner.setSelection(idx);
                break;
            }
        }

        /* インストールから20日を過ぎたら注記を非表示にする */
        Log.d("PoffX twinkle", "installElapsed");
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo packageInfo = null;
        // If the lookup fails, packageInfo stays null and the install note simply stays visible.
        try {
            packageInfo = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            Date installDate = new Date(packageInfo.firstInstallTime);
            Calendar calInstall = Calendar.getInstance();
            Calendar calChk = Calendar.getInstance();
            calInstall.setTimeInMillis(installDate.getTime());
            // Example: installed at noon on day 1, the limit becomes noon on day 21, and the note
            // is hidden only once the current time is after that.
            calInstall.add(Calendar.DATE, 20);

            if(calChk.after(calInstall)) {
                installNoteView.setVisibility(View.GONE);
            }
        }

        // From API 26 the icon display option and its text are hidden. The checkbox still holds
        // its loaded value, and saveSettings still saves it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            iconDispCheck.setVisibility(View.GONE);
            iconDispDescription.setVisibility(View.GONE);
        }
        // The accessibility option is shown only from API 28 onward.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.P ) {
            accessibilityCheck.setVisibility(View.GONE);
            accessibilityDescription.setVisibility(View.GONE);
        }
        // Example: stored 5 with installed code 6 shows the version-up message and then stores 6.
        // Stored 0, meaning never saved, shows nothing and just stores the current code.
        if( settings.lastExecVersion != ServiceHelper.getVersionCode(getActivity()) )
        {
            /* 0のときはなにもしない */
            if (settings.lastExecVersion != settings.NO_INIT_EXEC_VERSION) {
                /* バージョンアップメッセージを表示 */
                ServiceHelper.showMessage(getString(R.string.msg_diag_versionup),getActivity());
            }
            settings.saveLastExecVersion(ServiceHelper.getVersionCode(getActivity()));
        }
        return rootView;
    }
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.options, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MessageDialog diag;

        switch (item.getItemId()) {

            case R.id.makeShortcut:
            {
                FleetGirlData girlData = new FleetGirlData();
                // Loads the data for the currently selected spinner entry. Its name and image name
                // become the shortcut's label and icon.
                girlData.loadGirl(getActivity(), fleetGirls.getEntryLabel(fleetGirlSpinner.getSelectedItemPosition()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final String shortcutLabel = girlData.girlName;
                    final String shortcutIcon = girlData.imageName;
                    final Context context = getActivity();
                    final String launcherBaseName = getActivity().getPackageName();
                    // The launch target is the activity named PoffActivity in this package, set by
                    // class name.
                    final String className = getActivity().getPackageName() + ".PoffActivity";
                    int idx = shortcutCounter++;
                    int resource;

                    String TAG = "TAG";
                    ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                    final Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                    launcherIntent.setClassName(launcherBaseName, className);

                    // Looks up the drawable by the image name; getIdentifier returns 0 when no
                    // such drawable exists.
                    resource = context.getResources().getIdentifier(shortcutIcon, "drawable", context.getPackageName());

                    List<ShortcutInfo> shortCutList = shortcutManager.getPinnedShortcuts();
                    Log.d(TAG, " shortCutList.size() = (" + shortCutList.size() + ")***");
                    // The ID joins the prefix, the number of shortcuts already pinned, the icon
                    // name and the per-instance counter. For example, with 2 pinned, icon name
                    // icon and counter 0, the ID is scidx2_icon_0, so successive pins get
                    // different IDs.
                    String shortcutId = String.format("%s%d_%s_%d","scidx", shortCutList.size() , shortcutIcon, idx);
                    Log.d(TAG, "SHORTCUT ID=" + shortcutId + "*");
                    if (shortcutManager != null) {
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(context, shortcutId)
                                        .setShortLabel(shortcutLabel)
                                        .setIcon(Icon.createWithResource(context, resource))
                                        .setIntent(launcherIntent)
                                        .build();

                        /*** construct a shortcut pinned intent ***/
                        boolean successCallShareIntent = shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                        /*** -1 when the pin request fails ***/
                        final int incDynamicShortcutIdx = (successCallShareIntent)? shortCutList.size() : -1;
                        if(incDynamicShortcutIdx == -1) {
                            ServiceHelper.showMessage(getString(R.string.main_diagmsg_homechk), getActivity());
                        }
                    }

                }
                else {
                    final Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                    launcherIntent.setClassName(getActivity(), getActivity().getPackageName() + ".PoffActivity");
                    // This launch intent carries the extra SHORTCUT_MODE set to true.
                    launcherIntent.putExtra("SHORTCUT_MODE", true);
                    String shortcutLabel = girlData.girlName;
                    Context context = getActivity();
                    Resources resources = context.getResources();
                    int resource = resources.getIdentifier(girlData.imageName, "drawable", context.getPackageName());
                    // Before API 26, launchers accept shortcuts through this broadcast. Nothing is
                    // reported back, so the dialog below is shown after sending, whatever the
                    // outcome.
                    Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
                    Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, resource);
                    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutLabel);
                    context.sendBroadcast(shortcutintent);

                    String text = getString(R.string.msg_toast_shortcut);
                    diag = MessageDialog.newInstance(getString(R.string.msg_diag_title),text, getString(R.string.msg_diag_button));
                    diag.show(getFragmentManager(), "tag");

                }
            }
            break;

            case R.id.menuSettingDefault:   // 設定を初期値に戻す
            {
                // Clearing and then loading leaves loadSetting's defaults in the fields, and the
                // controls show them (the first entry, as with no stored selection), so onStop saves
                // the defaults. Clearing also removes the stored last version.
                settings.clearSetting();
                settings.loadSetting(getActivity());
                terminateProtectCheck.setChecked(settings.terminateProtect);
                iconDispCheck.setChecked(settings.iconDisplay);
                accessibilityCheck.setChecked(settings.accessibilityEnabled);
                fleetGirlSpinner.setSelection(0);
                Toast.makeText(getActivity(), getString(R.string.msg_setting_normal), Toast.LENGTH_SHORT).show();
            }
            break;

            case R.id.menuExtSetting:
            {
                // Saves the screen first so the stored values match the controls. Request code 1
                // makes onActivityResult reload settings on return.
                saveSettings();
                Intent intent = new Intent(getActivity(), PrefarencesActivity.class);
                startActivityForResult(intent, 1);
            }
            break;

            case R.id.menuVoiceRegistrationToolbar:
            case R.id.menuVoiceRegistration:
            {
                FleetGirlData girlData = new FleetGirlData();
                // Both menu items open the voice editor for the selected entry, passing its voice
                // key and name; onActivityResult takes no action for request code 2.
                girlData.loadGirl(getActivity(),fleetGirls.getEntryLabel(fleetGirlSpinner.getSelectedItemPosition()));
                Intent intent = new Intent(getActivity(), EditorActivity.class);
                intent.putExtra("VOICE_NAME", girlData.voiceKey);
                intent.putExtra("FLEETGIRL_NAME", girlData.girlName);
                startActivityForResult(intent, 2);
                break;
            }

            case R.id.menuHelp:
            {
                Intent intent = new Intent(getActivity(), DisplayActivity.class);
                intent.putExtra("DISPLAY_MODE", "HELP");
                startActivity(intent);
            }
            break;
            case R.id.menuUnInstall:
            {
                String msg = getString(R.string.msg_diag_uninstall);
                diag = MessageDialog.newInstance(getString(R.string.msg_diag_title),msg, getString(R.string.msg_diag_button));
                diag.show(getFragmentManager(), "tag");
            }
            break;
            case R.id.menuGooglePlay:
            {
                // Opens the app's store page. The catch covers devices where no activity can
                // handle this URI.
                final Uri uri = Uri.parse("market://details?id=" + "com.example.poffxtwinkle");
                final Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(rateIntent);
                }
                catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.msg_playstore_abort), Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
        // Every item, including unmatched IDs, is reported as handled.
        return true;
    }
    /* 設定画面からのリザルトをここで処理する */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("PoffX twinkle", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Only request code 1, from the preferences screen, is handled, and the result code is not
        // checked. The reload refreshes the Settings fields only, not the on-screen controls.
        switch (requestCode) {
            case 1: {
                Log.d("PoffX twinkle", "onActivityResult コード一致");
                settings.loadSetting(getActivity());
            }
        }
    }


    /* クリックリスナ群 */
    // 「発進」ボタン 特殊艦船娘選択時はスナックバーでメッセージを表示する
    public View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both values become 0 or 1 for the service call below. When the priority setting is
            // 0, iconDisp also decides whether getPriorityValue returns -2 or -1.
            int terminateProtect = terminateProtectCheck.isChecked() ? 1 : 0;
            int iconDisp = iconDispCheck.isChecked() ? 1 : 0;
            // Saves first so the stored selection and options match what the service is started
            // with.
            saveSettings();
            FleetGirlData fleetGirl = new FleetGirlData();
            fleetGirl.loadGirl(getActivity(), fleetGirls.getEntryLabel(fleetGirlSpinner.getSelectedItemPosition()));
            // The selected entry's data is written out through FleetGirlData before the service
            // starts.
            fleetGirl.saveToFile(getActivity());
            Log.d("PoffX twinkle", "小さいアイコン=" + settings.getSmallIconFilename(getActivity()) );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Context context = getActivity();
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel whose ID already exists does not add a second one, so
                // repeating this on every start leaves a single channel. That channel has low
                // importance and shows no badge.
                NotificationChannel channel = new NotificationChannel("primary", context.getString(R.string.notify_channel_name)
                        , NotificationManager.IMPORTANCE_LOW);
                channel.setShowBadge(false);
                channel.setDescription(context.getString(R.string.notify_channel_description));
                manager.createNotificationChannel(channel);
            }
            // Stopping first means each press restarts the service with the current selection and
            // settings.
            ServiceHelper.stopService(getActivity());

            ServiceHelper.startService(getActivity(), settings, terminateProtect, settings.getPriorityValue(iconDisp), fleetGirl);
            /* 特殊艦船娘選択時は専用メッセージを表示する */
            int princessIdx = fleetGirls.getEntryLabel(fleetGirlSpinner.getSelectedItemPosition()).indexOf(getString(R.string.princess_string));
            if( princessIdx >= 0 ) {
                Snackbar snackbar = Snackbar.make(view, getString(R.string.princess_msg), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
            else {
                Resources res = getResources();
                String[] msg_strary = res.getStringArray(R.array.get_start_msg);
                Random rand = new Random();
                // nextInt needs a positive bound, so the get_start_msg array must not be empty.
                int msgIdx = rand.nextInt(msg_strary.length);
                Toast.makeText(getActivity(), msg_strary[msgIdx] , Toast.LENGTH_SHORT).show();
            }
        }
    };

    /* 「取消」ボタン　サービスへ対し、終了要求を送信する */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only stops the service; stored settings and the controls are left unchanged.
            ServiceHelper.stopService(getActivity());
            Toast.makeText(getActivity(), getString(R.string.msg_mission_cancel), Toast.LENGTH_SHORT).show();
        }
    };

    // アクセシビリティサービス使用チェックボックス 未設定なら設定画面を開く
    public View.OnClickListener accessibilityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saves first so the checkbox state is stored whether or not the settings screen
            // opens. Unchecking the box only saves.
            saveSettings();
            if(accessibilityCheck.isChecked()) {
                Context context = getActivity();
                // The configuration screen opens only when the box is now checked and the system
                // reports the service as not enabled.
                if(!ServiceHelper.isAccessibilityServiceEnabled(context, TwinkleService.serviceClassName)) {
                    Intent intent = new Intent(getActivity(), ServiceConfigActivity.class);
                    intent.putExtra("DISPLAYMODE", "FIRST_SETTIG");
                    startActivity(intent);
                }
            }
        }
    };
    /*
        画面の設定値を保存する
    */
    public final void saveSettings() {
        // Reads every control and the selected entry's key, so it must run only after onCreateView
        // has found the views and built fleetGirls. Settings.saveSetting also updates the matching
        // fields.
        settings.saveSetting(terminateProtectCheck.isChecked(), iconDispCheck.isChecked(),
                accessibilityCheck.isChecked(), fleetGirls.getEntryLabel(fleetGirlSpinner.getSelectedItemPosition()));
    }

}
