/*
 * Robolectric tests for the rules behind the screens and the notification. They cover how Settings
 * turns a priority choice and an icon-display flag into a notification priority, and how values
 * survive saveSetting, loadSetting and clearSetting. They also check how FleetGirlData reads a
 * girl's row or falls back to preset lines, and how ServiceHelper decides whether this app's
 * accessibility service is enabled. Every test uses the shared Robolectric application as its
 * Context.
 */
package com.fc2.blog9.zze128.poffxtwinkle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings.Secure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.twinkle.main.FleetGirlData;
import app.twinkle.main.Settings;
import app.twinkle.service.ServiceHelper;

/** The rules that the screens and the notification rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void priorityMapsToNotificationPriorities() {
        Settings settings = new Settings();
        // The three arrays are read column by column as one case each: "1" with flag 0 must give
        // 2, while "0" gives -2 with flag 0 and -1 with flag 1.
        String[] priorities = {"0", "0", "1", "2", "3", "4", "9"};
        int[] iconDisp = {0, 1, 0, 0, 0, 0, 1};
        int[] expected = {-2, -1, 2, 1, 0, -1, -2};
        for (int i = 0; i < priorities.length; i++) {
            settings.priority = priorities[i];
            // The priority string is the assertion message, so a failure names the row that broke.
            assertEquals(priorities[i], expected[i], settings.getPriorityValue(iconDisp[i]));
        }
    }

    @Test
    public void settingsRoundTripAndClear() {
        Settings settings = new Settings();
        // A first load with nothing stored shows the defaults: terminate protection off, icon
        // display on and no small icon filename.
        settings.loadSetting(app);
        assertFalse(settings.terminateProtect);
        assertTrue(settings.iconDisplay);
        assertNull(settings.getSmallIconFilename(app));
        settings.smallIconIndex = 2;
        settings.function = 1;
        settings.princessForm = true;
        settings.execActivity = "org.example.Main";
        // The asserts below show the order of the arguments: terminate protection, icon display,
        // accessibility enabled, then the chosen girl. Fields set directly on the object
        // beforehand are written too.
        settings.saveSetting(true, false, true, "sora");

        Settings loaded = new Settings();
        loaded.loadSetting(app);
        assertTrue(loaded.terminateProtect);
        assertFalse(loaded.iconDisplay);
        assertTrue(loaded.accessibilityEnabled);
        assertEquals("sora", loaded.selfFleetGirl);
        // Small icon index 2 must load back as this filename, while the fresh default above gave
        // null.
        assertEquals("small_moon", loaded.getSmallIconFilename(app));
        assertEquals(1, loaded.function);
        assertTrue(loaded.princessForm);
        assertEquals("org.example.Main", loaded.execActivity);

        // The saved version 3 must not survive clearSetting; the reload falls back to
        // NO_INIT_EXEC_VERSION and to no chosen girl.
        loaded.saveLastExecVersion(3);
        loaded.clearSetting();
        loaded.loadSetting(app);
        assertNull(loaded.selfFleetGirl);
        assertEquals(loaded.NO_INIT_EXEC_VERSION, loaded.lastExecVersion);
    }

    @Test
    public void loadGirlReadsTheRowAndFallsBackToThePresetLines() {
        FleetGirlData girl = new FleetGirlData();
        // A known name fills the image and voice key by prefixing the name. With no lines stored
        // under that key, the voices equal the preset array.
        girl.loadGirl(app, "midori");
        assertEquals("midori", girl.girlName);
        assertEquals("girl_midori", girl.imageName);
        assertEquals("vo_midori", girl.voiceKey);
        assertArrayEquals(app.getResources().getStringArray(R.array.vo_telegram_init), girl.voices);

        FleetGirlData unknown = new FleetGirlData();
        // An unknown name leaves every field null rather than failing.
        unknown.loadGirl(app, "nobody");
        assertNull(unknown.girlName);
        assertNull(unknown.voices);
        // A missing array name still yields two lines.
        unknown.loadStringArray(app, "no_such_array");
        assertEquals(2, unknown.voices.length);
    }

    @Test
    public void accessibilityServiceCountsOnlyWhenThisAppsServiceIsEnabled() {
        String own = TwinkleService.serviceClassName;
        assertFalse(ServiceHelper.isAccessibilityServiceEnabled(app, own));
        // The right class under another package must not count.
        Secure.putString(app.getContentResolver(), Secure.ENABLED_ACCESSIBILITY_SERVICES, "org.example.other/" + own);
        assertFalse(ServiceHelper.isAccessibilityServiceEnabled(app, own));
        // Entries are colon-separated, and a match needs this app's package before the slash.
        Secure.putString(app.getContentResolver(), Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "org.example.other/.Reader:" + app.getPackageName() + "/" + own);
        assertTrue(ServiceHelper.isAccessibilityServiceEnabled(app, own));
    }
}
