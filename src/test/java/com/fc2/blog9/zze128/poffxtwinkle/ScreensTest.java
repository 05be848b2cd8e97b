/*
 * Robolectric tests that drive the app's activities through clicks and menu items. They check the
 * results in views, toasts, stored voice lines, shared preferences, started intents and device
 * admin state. launchEditor and addLauncherApp build the editor intent and fake launcher entries,
 * and MainScreenTest supplies the shared preferences and text lookup. Where a click posts work or
 * opens a dialog, the tests idle the main looper before asserting, so the posted work runs first.
 */
package com.fc2.blog9.zze128.poffxtwinkle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.twinkle.main.AppInfoItem;
import app.twinkle.main.VoiceDb;

/** The screens that the main screen and the notification open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the editor for voice key "vo_sora" under the display name "sora". setup() runs create
     * through resume, so the views are ready to click.
     */
    EditorActivity launchEditor() {
        Intent intent = new Intent(app, EditorActivity.class)
                .putExtra("VOICE_NAME", "vo_sora").putExtra("FLEETGIRL_NAME", "sora");
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    @Test
    public void editorRegistersClearsAndReadsLines() {
        EditorActivity editor = launchEditor();
        // The toolbar title is the editor name followed by the girl's name in full-width
        // parentheses.
        assertEquals(app.getString(R.string.app_name_editor) + "（sora）",
                ((Toolbar) editor.findViewById(R.id.toolbar1)).getTitle().toString());
        EditText text = editor.findViewById(R.id.edtVoiceText);
        // Mixed input with a whitespace-only line and trailing spaces. Registration trims each
        // line and drops blank ones, leaving two lines stored under "vo_sora" only.
        text.setText("Good morning\n  \nSleep well \n");
        editor.findViewById(R.id.btnRegistration).performClick();
        assertArrayEquals(new String[] {"Good morning", "Sleep well"}, new VoiceDb().getVoiceTexts(app, "vo_sora"));
        assertEquals(0, new VoiceDb().getVoiceTexts(app, "vo_akane").length);
        assertEquals("sora " + app.getString(R.string.msg_toast_registration2), ShadowToast.getTextOfLatestToast());

        // Clearing empties only the text box; the two stored lines stay until read back.
        editor.findViewById(R.id.btnClear).performClick();
        assertEquals("", text.getText().toString());
        assertEquals(2, new VoiceDb().getVoiceTexts(app, "vo_sora").length);
        editor.findViewById(R.id.btnRead).performClick();
        // Reading joins the stored lines with newlines and no trailing newline. A freshly launched
        // editor shows the same text at start.
        assertEquals("Good morning\nSleep well", text.getText().toString());
        assertEquals("Good morning\nSleep well", ((EditText) launchEditor().findViewById(R.id.edtVoiceText)).getText().toString());
        // every lookup closes its cursor
        String unclosed = ShadowCloseGuard.getErrors().toString();
        assertFalse(unclosed, unclosed.contains("Cursor"));
    }

    @Test
    public void editorPresetFillsTheLinesWithoutSaving() {
        EditorActivity editor = launchEditor();
        // The preset menu writes each preset line followed by a newline, so the text ends in one.
        // Nothing reaches the database until registration.
        shadowOf(editor).clickMenuItem(R.id.menuLoadPreset);
        String[] preset = app.getResources().getStringArray(R.array.vo_telegram_init);
        assertEquals(String.join("\n", preset) + "\n", ((EditText) editor.findViewById(R.id.edtVoiceText)).getText().toString());
        assertEquals(0, new VoiceDb().getVoiceTexts(app, "vo_sora").length);
    }

    /**
     * Registers one fake launcher activity whose class name is the package plus ".Main". The app
     * list test expects that name to be stored on selection.
     */
    static void addLauncherApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.nonLocalizedLabel = label;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    @Test
    public void appListShowsLauncherAppsSortedAndYesStoresTheChoice() throws Exception {
        // A lowercase label is added first so that the sort must ignore case and insertion order.
        addLauncherApp("org.example.zebra", "zebra Notes");
        addLauncherApp("org.example.alpha", "Alpha Clock");
        AppListActivity activity = Robolectric.setupActivity(AppListActivity.class);
        ListView list = activity.findViewById(android.R.id.list);
        // The list is filled off the main thread. This polls up to 100 times at 50 ms, about five
        // seconds, idling the main looper each time so the posted result reaches the list.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String previous = "";
        int alpha = -1;
        // Each label must not sort before the previous one, ignoring case, and the position of
        // "Alpha Clock" is remembered for the click.
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            AppInfoItem item = activity.adapter.getItem(i);
            assertTrue(previous.compareToIgnoreCase(item.label.toString()) <= 0);
            previous = item.label.toString();
            alpha = "Alpha Clock".equals(previous) ? i : alpha;
        }
        // The check is at least two, not exactly two, since the package manager may report other
        // launcher entries.
        assertTrue(activity.adapter.getCount() >= 2 && alpha >= 0);

        // Clicking an entry opens a confirm dialog. Its positive button stores label, package and
        // activity under the keys below and finishes the list.
        list.performItemClick(null, alpha, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = MainScreenTest.prefs();
        assertEquals("Alpha Clock", prefs.getString("EXECAPPNAME", null));
        assertEquals("org.example.alpha", prefs.getString("EXECPACKAGENAME", null));
        assertEquals("org.example.alpha.Main", prefs.getString("EXECACTIVITY", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndTextSizeCyclesAndIsKept() {
        Intent intent = new Intent(app, DisplayActivity.class).putExtra("DISPLAY_MODE", "ABOUT");
        ActivityController<DisplayActivity> controller = Robolectric.buildActivity(DisplayActivity.class, intent).setup();
        DisplayActivity activity = controller.get();
        TextView info = activity.findViewById(R.id.txvInfo);
        // The about text holds the long app name, a tab and the version.
        assertTrue(info.getText().toString().contains(app.getString(R.string.app_name_long) + "\t1.0"));
        float density = app.getResources().getDisplayMetrics().scaledDensity;
        // Dividing by scaledDensity turns pixels back into sp. The text starts at 18 sp, and two
        // presses of the size menu bring it to 14 sp.
        assertEquals(18f, info.getTextSize() / density, 0.01f);
        shadowOf(activity).clickMenuItem(R.id.menuTextSize);
        shadowOf(activity).clickMenuItem(R.id.menuTextSize);
        assertEquals(14f, info.getTextSize() / density, 0.01f);
        controller.pause().stop().destroy();

        // A new instance built after full teardown still shows 14 sp, so the chosen size is stored
        // outside the activity.
        DisplayActivity again = Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
        assertEquals(14f, ((TextView) again.findViewById(R.id.txvInfo)).getTextSize() / density, 0.01f);
    }

    @Test
    public void preferencesShowChosenEntriesAndOpenAbout() {
        // Values are written before the activity starts so summaries come from storage. PRIORITY
        // "2" shows "High", SMALLICON "1" shows "Star", and an unset function shows "Sleep".
        MainScreenTest.prefs().edit().putString("PRIORITY", "2").putString("SMALLICON", "1").commit();
        PrefarencesActivity activity = Robolectric.setupActivity(PrefarencesActivity.class);
        assertEquals("High", PrefarencesActivity.priorityPref.getSummary().toString());
        assertEquals("Star", PrefarencesActivity.smallIconPref.getSummary().toString());
        assertEquals("Sleep", PrefarencesActivity.functionPref.getSummary().toString());
        // Setting a new value updates the summary at once, without recreating the screen.
        PrefarencesActivity.functionPref.setValue("1");
        assertEquals("Start the chosen app", PrefarencesActivity.functionPref.getSummary().toString());

        // The preferences are read from static fields filled during setup. Clicking "about" starts
        // DisplayActivity in ABOUT mode.
        Preference about = PrefarencesActivity.aboutPref;
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ABOUT", intent.getStringExtra("DISPLAY_MODE"));
    }

    @Test
    public void deviceAdminPreferenceRemovesActiveAdminOrAsksToEnable() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, DeviceRcv.class);
        Robolectric.setupActivity(PrefarencesActivity.class);
        Preference pref = PrefarencesActivity.deviceAdminPref;
        // With no admin active, the click only shows a toast asking to switch it on.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        assertEquals(app.getString(R.string.msg_deviceadmin_switch), ShadowToast.getTextOfLatestToast());

        // Once the admin is active, a new screen shows the "on" summary. The static field is read
        // again because the second setup replaces it.
        shadowOf(dpm).setActiveAdmin(admin);
        Robolectric.setupActivity(PrefarencesActivity.class);
        pref = PrefarencesActivity.deviceAdminPref;
        assertEquals(app.getString(R.string.pref_deviceadmin_summary_on), pref.getSummary().toString());
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dpm.isAdminActive(admin));
        assertEquals(app.getString(R.string.pref_deviceadmin_summary_off), pref.getSummary().toString());
    }

    @Test
    public void serviceConfigExplainsAndOkOpensAccessibilitySettings() {
        // This screen reads the key "DISPLAYMODE", not "DISPLAY_MODE", and the value
        // "FIRST_SETTIG" selects the first-time description.
        Intent intent = new Intent(app, ServiceConfigActivity.class).putExtra("DISPLAYMODE", "FIRST_SETTIG");
        ServiceConfigActivity activity = Robolectric.buildActivity(ServiceConfigActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.msg_serviceconfig_1st), MainScreenTest.text(activity, R.id.txvDescription));
        // OK opens the system accessibility settings and finishes this screen.
        activity.findViewById(R.id.btnOK).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
