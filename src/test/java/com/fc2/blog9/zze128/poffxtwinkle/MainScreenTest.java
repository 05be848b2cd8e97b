/*
 * Drives MainActivity through Robolectric, with the default shared preferences as the state shared
 * between the app and each test. Without a stored SELFLEETGIRL the consent screen appears.
 * launchMain stores a selection first, which opens the main screen directly. Tests then click
 * views and menu items and check started intents, toasts, dialogs, and what the screen writes back
 * to preferences on pause and stop.
 */
package com.fc2.blog9.zze128.poffxtwinkle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** MainActivity with its consent and main fragments. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * These are the preferences the app reads and writes; Robolectric gives each test a fresh
     * application, so values do not carry over between tests.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static MainActivity launchMain(String selection) {
        // commit writes synchronously, so the value is in place before setupActivity reads it.
        prefs().edit().putString("SELFLEETGIRL", selection).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Drains tasks posted during startup, such as fragment transactions and dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(android.app.Activity activity, int id) {
        // The id must name a TextView in the activity's current layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunShowsConsentAndOkOpensMainScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name_long), toolbar.getTitle().toString());
        // With no stored selection only the consent fragment is present, so btnStart does not
        // exist yet.
        assertNull(activity.findViewById(R.id.btnStart));

        activity.findViewById(R.id.btnUserConfirmOK).performClick();
        // Replacing the consent fragment is posted work, so the looper must run before the main
        // screen's views appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.btnUserConfirmOK));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStart).getVisibility());
    }

    @Test
    public void consentCancelFinishes() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btnUserConfirmCancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedSelectionOpensMainScreenWithItSelected() {
        MainActivity activity = launchMain("sora");
        assertNull(activity.findViewById(R.id.btnUserConfirmOK));
        // Position 1 of the spinner is "sora" in the character list.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spnFleetGirl)).getSelectedItemPosition());
    }

    @Test
    public void forceJapaneseSwitchesTheScreens() {
        prefs().edit().putBoolean("FORCEJAPANESE", true).commit();
        MainActivity activity = launchMain("akane");
        // The Japanese label is expected even under the test's default locale.
        assertEquals("発進", text(activity, R.id.btnStart));
    }

    @Test
    public void spinnerRowsShowEveryCharacterWithTypeAndNewBadge() {
        MainActivity activity = launchMain("akane");
        Spinner spinner = activity.findViewById(R.id.spnFleetGirl);
        SpinnerAdapter adapter = spinner.getAdapter();
        String[] rows = activity.getResources().getStringArray(R.array.fleet_girls);
        assertEquals(rows.length, adapter.getCount());
        for (int i = 0; i < rows.length; i++) {
            // Each array entry is comma-separated: column 1 is the shown name and column 4 the
            // ship type. Any sixth column turns the new badge on, so a five-column row shows no
            // badge.
            String[] columns = rows[i].split(",");
            View row = adapter.getView(i, null, spinner);
            assertEquals(columns[1], ((TextView) row.findViewById(R.id.txvSpnFleetGirl)).getText().toString());
            assertEquals(columns[4], ((TextView) row.findViewById(R.id.txvSpnShipType)).getText().toString());
            assertEquals(columns.length >= 6, row.findViewById(R.id.txvSpnNewIcon).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void leavingTheScreenStoresTheSelection() {
        prefs().edit().putString("SELFLEETGIRL", "akane").commit();
        // Built with a controller rather than setupActivity, so the test can drive pause and stop
        // afterwards.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((Spinner) controller.get().findViewById(R.id.spnFleetGirl)).setSelection(2);
        ((CheckBox) controller.get().findViewById(R.id.chkTerminateProtect)).setChecked(true);
        // The screen stores its state when it leaves the foreground; spinner position 2 is saved
        // as "midori".
        controller.pause().stop();
        assertEquals("midori", prefs().getString("SELFLEETGIRL", null));
        assertTrue(prefs().getBoolean("TERMINATEPROTECT", false));
    }

    @Test
    public void installNoteHidesTwentyDaysAfterInstall() {
        android.content.pm.PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // 19 days is 1,641,600,000 ms, and the L suffix makes the product long; the note must
        // still show just inside the cutoff.
        info.firstInstallTime = System.currentTimeMillis() - 19L * 24 * 3600 * 1000;
        assertEquals(View.VISIBLE, launchMain("akane").findViewById(R.id.txvInstallNote).getVisibility());
        // 21 days, 1,814,400,000 ms, is past the cutoff, so the note is gone; the edited package
        // info applies to the next launch.
        info.firstInstallTime = System.currentTimeMillis() - 21L * 24 * 3600 * 1000;
        assertEquals(View.GONE, launchMain("akane").findViewById(R.id.txvInstallNote).getVisibility());
    }

    @Test
    public void versionUpMessageShowsOnceForANewVersionCode() {
        // A stored version that differs from the running one triggers the message; afterwards the
        // running version code, 1 here, is stored.
        prefs().edit().putInt("LASTEXECVERSION", 99).commit();
        launchMain("akane");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(
                RuntimeEnvironment.getApplication().getString(R.string.msg_diag_versionup)));
        assertEquals(1, prefs().getInt("LASTEXECVERSION", 0));

        // Clears the recorded dialogs, so the second launch with a matching stored version can be
        // checked to show none.
        ShadowAlertDialog.reset();
        launchMain("akane");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void resetMenuBringsBackDefaults() {
        MainActivity activity = launchMain("sora");
        ((CheckBox) activity.findViewById(R.id.chkIconDisp)).setChecked(false);
        // The icon box was unchecked just before, so the reset can be seen restoring its default
        // of checked.
        shadowOf(activity).clickMenuItem(R.id.menuSettingDefault);
        // Reset removes the stored selection rather than writing a default value.
        assertFalse(prefs().contains("SELFLEETGIRL"));
        assertFalse(((CheckBox) activity.findViewById(R.id.chkTerminateProtect)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.chkIconDisp)).isChecked());
        assertEquals(activity.getString(R.string.msg_setting_normal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpMenuOpensHelpDisplay() {
        MainActivity activity = launchMain("akane");
        shadowOf(activity).clickMenuItem(R.id.menuHelp);
        // getNextStartedActivity returns and consumes the oldest recorded start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("HELP", intent.getStringExtra("DISPLAY_MODE"));
    }

    @Test
    public void voiceMenuOpensEditorForTheSelectedCharacter() {
        MainActivity activity = launchMain("sora");
        shadowOf(activity).clickMenuItem(R.id.menuVoiceRegistration);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        // The voice name is "vo_" followed by the selected character key.
        assertEquals("vo_sora", intent.getStringExtra("VOICE_NAME"));
        assertEquals("sora", intent.getStringExtra("FLEETGIRL_NAME"));
    }

    @Test
    public void extendedSettingsMenuOpensPreferencesAndReloadsOnReturn() {
        prefs().edit().putString("SELFLEETGIRL", "akane").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.menuExtSetting);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PrefarencesActivity.class.getName(), intent.getComponent().getClassName());

        // Written while the preferences screen is in front, as that screen would write it.
        prefs().edit().putString("PRIORITY", "3").commit();
        shadowOf(controller.get()).receiveResult(intent, android.app.Activity.RESULT_CANCELED, null);
        // Stopping saves the screen's state. The stored PRIORITY stays "3" because, as the test
        // name says, returning from preferences reloads the screen.
        controller.pause().stop();
        assertEquals("3", prefs().getString("PRIORITY", null));
    }

    @Test
    public void uninstallMenuShowsTheNote() {
        MainActivity activity = launchMain("akane");
        shadowOf(activity).clickMenuItem(R.id.menuUnInstall);
        // Runs pending main-thread work before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.msg_diag_uninstall), message.getText().toString());
    }

    @Test
    public void storeMenuWithoutStoreAppShowsToast() {
        MainActivity activity = launchMain("akane");
        // With activity checking on, starting an intent that no installed activity resolves throws
        // ActivityNotFoundException, so the store menu reaches its toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.menuGooglePlay);
        assertEquals(activity.getString(R.string.msg_playstore_abort), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void makeShortcutPinsAShortcutToPoffActivity() {
        MainActivity activity = launchMain("midori");
        shadowOf(activity).clickMenuItem(R.id.makeShortcut);
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("midori", pinned.get(0).getShortLabel().toString());
        // The shortcut's label is the character key, and its intent targets PoffActivity.
        assertEquals(activity.getPackageName() + ".PoffActivity", pinned.get(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void accessibilityCheckOpensServiceConfigWhileServiceIsOff() {
        MainActivity activity = launchMain("akane");
        // The test's secure settings list no enabled service, so the click opens the setup screen
        // while still storing the option as on.
        activity.findViewById(R.id.chkAccessibilityService).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceConfigActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("FIRST_SETTIG", intent.getStringExtra("DISPLAYMODE"));
        assertTrue(prefs().getBoolean("ACCESSIBILITY", false));
    }
}
