/*
 * Settings screen. The activity stores the device-admin component and DevicePolicyManager in
 * static fields and shows PrefsFragment, which loads the preference XML into static Preference
 * fields. While the fragment is resumed it listens for SMALLICON, PRIORITY and FUNCTION changes
 * and copies each list's chosen label into its summary; each resume also refreshes the launch-app
 * and device-admin summaries. Clicks open the app picker, the admin confirm dialog, the about
 * screen, a market link or web pages. DeviceAdminDialog works on the same statics, so the
 * activity's onCreate must run before the fragment or dialog use them.
 */
package com.fc2.blog9.zze128.poffxtwinkle;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import app.twinkle.main.Settings;

/**
 * 動作設定画面
 */
public class PrefarencesActivity extends Activity implements Preference.OnPreferenceClickListener {
	/**
	 * Static so the nested static fragment and dialog classes can reach them;
	 * PrefsFragment.onCreate fills these preference fields.
	 */
	public static ListPreference priorityPref;
	public static ListPreference smallIconPref;
	public static ListPreference functionPref;
	public static Preference deviceAdminPref;
	public static Preference execAppPref;
	public static Preference autoExecPref;
	public static Preference aboutPref;
	public static Preference guidelinePref;
	public static Preference privacyPolicyPref;
	/**
	 * Set in the activity's onCreate and read by the fragment's resume and click handlers and by
	 * the dialog's buttons.
	 */
	public static DevicePolicyManager devicePolicyManager;
	public static ComponentName adminComponent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("PoffX twinkle", "*** Prefarences ***　onCreate");
		
		adminComponent = new ComponentName(getApplicationContext(), DeviceRcv.class);
		devicePolicyManager = (DevicePolicyManager) getSystemService(
					Context.DEVICE_POLICY_SERVICE);

		if (savedInstanceState == null) {
			// Only on first creation; after a recreate the fragment manager restores the fragment
			// itself.
			getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
		}
	}

	static public class PrefsFragment extends PreferenceFragment 
		implements  SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
		
	    public PrefsFragment() {
	    }

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        Log.d("PoffX twinkle", "PrefsFragment　onCreate");

			// A retained fragment survives configuration changes, so this onCreate, with its
			// preference lookups, runs once per fragment instance.
			setRetainInstance(true);

	        addPreferencesFromResource(R.xml.preferences);
	        priorityPref= (ListPreference) findPreference("PRIORITY");
	        smallIconPref= (ListPreference) findPreference("SMALLICON");
	        functionPref= (ListPreference) findPreference("FUNCTION");
	        deviceAdminPref= findPreference("DEVICEADMIN2");
	        execAppPref= findPreference("EXECAPPSETTING");
	        autoExecPref= findPreference("AUTOEXEC");
	        aboutPref= findPreference("ABOUTAPP");
	        guidelinePref= findPreference("GUIDELINE");
	        privacyPolicyPref= findPreference("PRIVACYPOLICY");
	        updatePrefSummaries();

			execAppPref.setOnPreferenceClickListener(this);
			autoExecPref.setOnPreferenceClickListener(this);
			deviceAdminPref.setOnPreferenceClickListener(this);
			aboutPref.setOnPreferenceClickListener(this);
			guidelinePref.setOnPreferenceClickListener(this);
			privacyPolicyPref.setOnPreferenceClickListener(this);
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	        Log.d("PoffX twinkle", "*** onResume ***");
	        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

			Settings settings = new Settings();
			settings.loadSetting(getActivity());
			String texts = settings.execAppName;
			// The chosen app name is shown only when function is not 0 and a name is saved;
			// otherwise the default summary text appears.
			if ((texts == null) || (settings.function == 0)) {
				texts = getString(R.string.pref_execapp_summary);
			}
	        execAppPref.setSummary(texts);

	        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

	        // Admin rights can change outside this screen, for example through the system admin
	        // prompt, so the summary is recomputed on every resume.
	        if (devicePolicyManager.isAdminActive(adminComponent)) {
				Log.d("PoffX twinkle", "デバイス管理者");
	        	deviceAdminPref.setSummary(getString(R.string.pref_deviceadmin_summary_on));
	        }
	        else {
				Log.d("PoffX twinkle", "デバイス管理者でない");
	        	deviceAdminPref.setSummary(getString(R.string.pref_deviceadmin_summary_off));
	        }
	    }

	    @Override
		public void onPause() {
	        super.onPause();
	        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	    }

	    @Override
	    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
	        Log.d("PoffX twinkle", "設定が変更された*" + key + "*");
	        // Other keys are ignored; only these three lists have label summaries.
	        if (key.equals("SMALLICON") ||
	        		key.equals("PRIORITY") ||
	        		key.equals("FUNCTION")) {
	            updatePrefSummaries();
	        }
	    }

	    /**
	     * getEntry gives the label matching the list's current value, or null when none matches,
	     * which clears that summary.
	     */
	    public final void updatePrefSummaries() {
	        Log.d("PoffX twinkle", "prefItemUpdate");
	        smallIconPref.setSummary(smallIconPref.getEntry());
	        priorityPref.setSummary(priorityPref.getEntry());
	        functionPref.setSummary(functionPref.getEntry());
	    }

		@Override
		public boolean onPreferenceClick(Preference preference) {
			int dispMessage;
			Log.d("PoffX twinkle", "クリック!!! onPreferenceClick");
			if (preference.getKey().equals("DEVICEADMIN2")) {
				Log.d("PoffX twinkle", "KEY_DEVICEADMIN クリック");
				if (devicePolicyManager.isAdminActive(adminComponent)) {
					FragmentManager fm = getFragmentManager();
					DeviceAdminDialog devAdminDialog= new DeviceAdminDialog();
					devAdminDialog.show(fm, "dialog");
					return false;				
				} 
				else {
					dispMessage = R.string.msg_deviceadmin_switch;
				}
			}
			else if (preference.getKey().equals("EXECAPPSETTING")) {
				Log.d("PoffX twinkle", "KEY_EXECAPPSETTINGが押された クリック");
				// アプリ選択ダイアログ
				final int AppListRequestCode = 1234;
				Intent intent = new Intent(getActivity(), AppListActivity.class);
				startActivityForResult(intent, AppListRequestCode);
				return false;				
			}
			else if (preference.getKey().equals("AUTOEXEC")) {
				Log.d("PoffX twinkle", "KEY_AUTOEXECが押された");
				Uri uri = Uri.parse("market://details?id=com.example.autoexecx");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // If nothing can open the market link, startActivity throws and a toast is shown
                // instead.
                try {
                    startActivity(intent);
                }
                catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.msg_playstore_abort), Toast.LENGTH_SHORT).show();
                }
                return false;	
			}
			else if (preference.getKey().equals("ABOUTAPP")) {
				Intent intent = new Intent(getActivity(), DisplayActivity.class);
				intent.putExtra("DISPLAY_MODE", "ABOUT");
				startActivity(intent);
                return false;	
			}
			else if (preference.getKey().equals("GUIDELINE")) {
				final String HELPURL = "https://link.example/guideline";
				Uri uri = Uri.parse(HELPURL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
                return false;
			}
			else if (preference.getKey().equals("PRIVACYPOLICY")) {
				Log.d("PoffX twinkle", "PRIVACYPOLICYが押された");
				final String POLICYURL = "http://blog.example/blog-entry-451.html";
				Uri uri = Uri.parse(POLICYURL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
                return false;
			}
			else {
				return false;
			}

			Toast.makeText(getActivity(), getString(dispMessage), Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Returns true to mark the click handled and does nothing else.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Log.d("PoffX twinkle", "onPreferenceClick");
		return true;
	}

	/**
	 * デバイス管理者設定解除ダイアログ表示
	 */
	static public class DeviceAdminDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Log.d("PoffX twinkle", "*** onCreateDialog ***");

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			String title = getString(R.string.pref_diag_title);
			builder.setTitle(title);
			String msg = getString(R.string.pref_diag_msg);
			builder.setMessage(msg);

			String okStr= getString(R.string.pref_diag_button_yes);
			DialogInterface.OnClickListener onClickListener =
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 解除する
							devicePolicyManager.removeActiveAdmin(adminComponent);
				        	// Set here directly because the fragment's onResume, which normally
				        	// computes it, does not run when a dialog closes over it.
				        	deviceAdminPref.setSummary(getString(R.string.pref_deviceadmin_summary_off));
				        	dismiss();
						}
			};

			builder.setPositiveButton(okStr, onClickListener);
			String cancelStr= getString(R.string.pref_diag_button_cancel);
			DialogInterface.OnClickListener cancelListener =
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 解除しない
				        	deviceAdminPref.setSummary(getString(R.string.pref_deviceadmin_summary_on));
				        	dismiss();
						}
			};
			builder.setNegativeButton(cancelStr, cancelListener);
			builder.setCancelable(true);

			return builder.create();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// By this point onCreateDialog has built the dialog, so getDialog() returns it.
			super.onActivityCreated(savedInstanceState);
			Log.d("PoffX twinkle", "*** onActivityCreated ***");

			// ダイアログ外をタッチしてもダイアログを閉じれないようにする
			getDialog().setCanceledOnTouchOutside(false);
		}

		@Override
		public void onDetach() {
			super.onDetach();
			Log.d("PoffX twinkle", "DialogCtrl onDetach");
		}

		@Override
		public void onPause() {
			super.onPause();
			Log.d("PoffX twinkle", "DialogCtrl onPause");
			// Dismissing on every pause means the dialog does not reappear after the screen is
			// left or recreated.
			dismiss();
		}
	}
}
