/*
 * Checks the path from the screens to the notification. Clicks or activity launches make the app
 * ask for ResidentService. Robolectric only records that request, so runStartedService plays the
 * system's part by creating and starting the service with the recorded intent. PoffActivity tests
 * first save a character with saveTempData. They then vary preferences, device admin and
 * accessibility state to reach locking, app launching or setup screens.
 */
package com.fc2.blog9.zze128.poffxtwinkle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;

import app.twinkle.main.FleetGirlData;
import app.twinkle.service.ResidentService;

/** The resident notification and what starts or ends it. */
@RunWith(RobolectricTestRunner.class)
public class ResidentNotificationTest {
    /**
     * Robolectric's application for the current test, used for resources, preferences and system
     * services.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** The host's part: Android creates and starts the service that the app asked for. */
    ServiceController<ResidentService> runStartedService() {
        // Consumes the oldest recorded start request, so it must follow the click or launch that
        // made it.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ResidentService.class.getName(), intent.getComponent().getClassName());
        // create then startCommand runs onCreate, then onStartCommand with flags 0 and start id 1,
        // as the system would.
        return Robolectric.buildService(ResidentService.class, intent).create().startCommand(0, 1);
    }

    List<Notification> notifications() {
        // Every notification currently posted through the NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    void assertNotificationOf(String... lines) {
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("primary", notification.getChannelId());
        // The text is a random voice line, so any member of the expected array passes; the tap
        // action must open PoffActivity.
        assertTrue(Arrays.asList(lines).contains(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        assertEquals(PoffActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    void saveTempData(String key) {
        FleetGirlData girl = new FleetGirlData();
        // Loads the character by key and writes it to the temp file PoffActivity reads, as a start
        // from the main screen does.
        girl.loadGirl(app, key);
        girl.saveToFile(app);
    }

    @Test
    public void startPostsTheNotificationAndCancelRemovesIt() throws Exception {
        MainActivity activity = MainScreenTest.launchMain("sora");
        activity.findViewById(R.id.btnStart).performClick();

        // The start click writes the selected character to TempData.dat as one serialized object.
        try (ObjectInputStream in = new ObjectInputStream(activity.openFileInput("TempData.dat"))) {
            assertEquals("sora", ((FleetGirlData) in.readObject()).girlName);
        }
        ServiceController<ResidentService> service = runStartedService();
        assertNotificationOf(app.getResources().getStringArray(R.array.vo_telegram_init));
        // Protection is off by default, so the notification must not be ongoing.
        assertFalse((notifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.get_start_msg))
                .contains(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.btnCancel).performClick();
        // Cancel only asks for the stop; destroy then runs onDestroy, which removes the
        // notification.
        assertEquals(ResidentService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(notifications().isEmpty());
        assertEquals(app.getString(R.string.msg_mission_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void terminateProtectKeepsTheNotificationInTheForeground() {
        // SMALLICON "1" is expected to select the small_star drawable as the small icon.
        MainScreenTest.prefs().edit().putBoolean("TERMINATEPROTECT", true).putString("SMALLICON", "1").commit();
        MainScreenTest.launchMain("akane").findViewById(R.id.btnStart).performClick();
        ServiceController<ResidentService> service = runStartedService();
        // In protected mode the service calls startForeground, so the notification is read from
        // the service shadow.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getResources().getIdentifier("small_star", "drawable", app.getPackageName()),
                notification.getSmallIcon().getResId());
    }

    @Test
    public void princessStartShowsSnackbar() {
        MainActivity activity = MainScreenTest.launchMain("princess_umi");
        activity.findViewById(R.id.btnStart).performClick();
        // Runs the posted work that shows the snackbar.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.princess_msg), snackbar.getText().toString());
        // The princess character shows its snackbar in place of any start toast.
        for (String message : app.getResources().getStringArray(R.array.get_start_msg)) {
            assertFalse(ShadowToast.showedToast(message));
        }
    }

    @Test
    public void autoExecRestartsTheNotificationOrShowsError() {
        Robolectric.setupActivity(AutoExecActivity.class);
        // With no stored selection, the auto start reports an error and requests no service.
        assertEquals(app.getString(R.string.msg_autoexec_err), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        MainScreenTest.prefs().edit().putString("SELFLEETGIRL", "midori").commit();
        // With a selection, it finishes at once after asking for the service.
        assertTrue(Robolectric.setupActivity(AutoExecActivity.class).isFinishing());
        runStartedService();
        assertNotificationOf(app.getResources().getStringArray(R.array.vo_telegram_init));
    }

    @Test
    public void poffWithoutTempDataShowsError() {
        // Without the temp file, PoffActivity finishes with an init error.
        assertTrue(Robolectric.setupActivity(PoffActivity.class).isFinishing());
        assertEquals(app.getString(R.string.msg_init_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void poffLocksWithActiveAdminAndRefreshesTheNotification() {
        saveTempData("akane");
        // Makes DeviceRcv an active admin, so locking is allowed.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, DeviceRcv.class));
        Robolectric.setupActivity(PoffActivity.class);
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        // After locking, PoffActivity asks for the service again, so the notification is
        // refreshed.
        runStartedService();
        assertNotificationOf(app.getResources().getStringArray(R.array.vo_telegram_init));
    }

    @Test
    public void poffWithoutAdminAsksToBecomeAdmin() {
        saveTempData("akane");
        PoffActivity activity = Robolectric.setupActivity(PoffActivity.class);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        // The admin request names DeviceRcv, and nothing is locked while the request is pending.
        assertEquals(new ComponentName(app, DeviceRcv.class),
                request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertFalse(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void poffFunctionOneStartsTheChosenAppOrShowsError() {
        saveTempData("akane");
        MainScreenTest.prefs().edit().putString("FUNCTION", "1").commit();
        Robolectric.setupActivity(PoffActivity.class);
        // FUNCTION "1" with no app chosen gives the error toast.
        assertEquals(app.getString(R.string.msg_appexec_err1), ShadowToast.getTextOfLatestToast());

        MainScreenTest.prefs().edit().putString("EXECPACKAGENAME", "org.example.clock")
                .putString("EXECACTIVITY", "org.example.clock.Main").commit();
        PoffActivity activity = Robolectric.setupActivity(PoffActivity.class);
        // Once a package and activity are stored, that explicit component is started.
        assertEquals("org.example.clock.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void poffSendsTheEventThatMakesTwinkleServiceLock() {
        saveTempData("akane");
        MainScreenTest.prefs().edit().putBoolean("ACCESSIBILITY", true).commit();
        // Two entries joined by a colon, in the format ServiceHelper.isAccessibilityServiceEnabled
        // splits; only the second names this app's TwinkleService.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "org.example.reader/.Reader:" + new ComponentName(app, TwinkleService.class).flattenToString());
        AccessibilityManager manager = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The manager must report itself enabled for events to be sent.
        shadowOf(manager).setEnabled(true);
        Robolectric.setupActivity(PoffActivity.class);
        AccessibilityEvent sent = null;
        // Keeps the last notification state change event among everything sent.
        for (AccessibilityEvent event : shadowOf(manager).getSentAccessibilityEvents()) {
            if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                sent = event;
            }
        }

        TwinkleService service = Robolectric.setupService(TwinkleService.class);
        // Feeding that event to TwinkleService must perform exactly one lock-screen global action.
        service.onAccessibilityEvent(sent);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN),
                shadowOf(service).getGlobalActionsPerformed());
        AccessibilityEvent other = AccessibilityEvent.obtain(sent);
        // The same event with a different class name must be ignored, so the action count stays at
        // 1.
        other.setClassName(MainActivity.class.getName());
        service.onAccessibilityEvent(other);
        assertEquals(1, shadowOf(service).getGlobalActionsPerformed().size());
    }

    @Test
    public void poffOpensServiceConfigWhenTwinkleServiceIsOff() {
        saveTempData("akane");
        MainScreenTest.prefs().edit().putBoolean("ACCESSIBILITY", true).commit();
        PoffActivity activity = Robolectric.setupActivity(PoffActivity.class);
        // ACCESSIBILITY is on but the secure setting lists no services, so PoffActivity opens the
        // setup screen in the not-running mode instead of sending the event.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceConfigActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SERVICE_NOTRUNNNING", intent.getStringExtra("DISPLAYMODE"));
    }
}
