/*
 * Runs one action and always finishes. Unless started with SHORTCUT_MODE true, it first starts the
 * service with the fleet girl read back from TempData.dat and may launch another app instead of
 * locking. Otherwise it requests a lock: through an accessibility event when accessibility use is
 * enabled in settings, or through DevicePolicyManager.lockNow. If device-admin rights are missing,
 * it asks for them. Every path, including each failure, ends in finish().
 */
package com.fc2.blog9.zze128.poffxtwinkle;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import app.twinkle.main.FleetGirlData;
import app.twinkle.main.Settings;
import app.twinkle.service.ServiceHelper;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class PoffActivity extends Activity {
	/**
	 * Fully qualified name of PoffActivity.
	 */
	public static final String activityClassName = PoffActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    Settings settings = new Settings();
		settings.loadSetting(this);
		Log.d("PoffX twinkle", "PoffActivity");
		
		if (!getIntent().getBooleanExtra("SHORTCUT_MODE", false)) {
			// terminateProtect is passed as 1 or 0, and the priority is looked up with 1 when the
			// icon is displayed and 0 when it is not.
			final int TERMINATEPROTECT = settings.terminateProtect ? 1 : 0;
			final int PRIORITY = settings.getPriorityValue(settings.iconDisplay ? 1 : 0);
			FleetGirlData fleetGirl = null;

			// Any failure, including a missing file or an object of another class, leaves
			// fleetGirl null and ends the activity below; the streams are closed either way.
			try (FileInputStream fis = openFileInput("TempData.dat");
					ObjectInputStream iis = new ObjectInputStream(fis)) {
				fleetGirl = (FleetGirlData) iis.readObject();
			}
			catch (Exception e) { 
				Log.d("PoffX twinkle", "Error");
			}

			// Without a fleet girl the activity stops here, before any service start, app launch
			// or lock.
			if (fleetGirl == null) {
				// 取得出来なければ
				Toast.makeText(this, getString(R.string.msg_init_err), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			else {
				Log.d("PoffX twinkle", "PoffActivity 優先度＝" + PRIORITY);
				ServiceHelper.startService(this, settings, TERMINATEPROTECT, PRIORITY, fleetGirl);
			}

			// When another app is launched successfully, the activity ends without locking. A
			// missing activity name, or a RuntimeException from startActivity such as
			// ActivityNotFoundException, shows a toast and also ends without locking.
			if (settings.function == 1) {
				// 他アプリ起動の場合
				String message;
				if (settings.execActivity == null) {
					// 起動アクティビティが無い
					message = getString(R.string.msg_appexec_err1);
				}
				else {
					Intent intentApp = new Intent();
					intentApp.setClassName(settings.execPackageName, settings.execActivity);
					try {
						// 起動に成功
						startActivity(intentApp);
						finish();
						return;
					} 
					catch (RuntimeException e) {
						message = getString(R.string.msg_appexec_err2) + ":" + settings.execActivity;
					}
				}
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}

		if (settings.accessibilityEnabled) {
			AccessibilityManager aman = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
			// Both the system accessibility switch and this app's service must be on. The event
			// carries this class name and ACTION_CLICK and is sent through AccessibilityManager;
			// otherwise the service settings screen opens in SERVICE_NOTRUNNNING mode.
			if (aman.isEnabled() &&
					ServiceHelper.isAccessibilityServiceEnabled(this, TwinkleService.serviceClassName)) {
				AccessibilityEvent event= AccessibilityEvent.obtain();
				event.setEventType(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
				event.setClassName(PoffActivity.class.getName());
				event.setAction(AccessibilityNodeInfo.ACTION_CLICK);
				aman.sendAccessibilityEvent(event);
			} 
			else {
				// アクセシビリティ使用不可
				Log.i("PoffX twinkle", "サービス利用不可");
				Intent intent= new Intent(this, ServiceConfigActivity.class);
				intent.putExtra("DISPLAYMODE", "SERVICE_NOTRUNNNING");
				startActivity(intent);
			}
		} 
		else {
			// デバイス管理者有効化チェック
			ComponentName devAdminReceiver = new ComponentName(this, DeviceRcv.class);        
			DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
			boolean adminActive = dpm.isAdminActive(devAdminReceiver);
			if (adminActive) {
				// 端末をスリープ状態にする
				dpm.lockNow();
			} else {
				// 管理者権限申請
				Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, devAdminReceiver);
				// finish() follows straight after, so no lock happens on this run even if the user
				// grants the rights.
				startActivityForResult(intent, 1);
			}
		}
		finish();
	}
}
