/*
 * Launches one app activity under Robolectric the way the system would, chosen by system
 * properties, and dumps what a user would see. After setup, the main looper is drained so posted
 * work finishes. The visible texts of the window, the latest showing dialog and the latest toast
 * are then printed. Finally the window is drawn into a bitmap and saved as a PNG.
 */
package com.fc2.blog9.zze128.poffxtwinkle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the host's part only. Launches one activity of the app as Android would
 * (-Dactivity=Name, MainActivity by default; -Dextra=KEY=VALUE adds one string extra), prints the
 * visible texts of its screen, dialog and toast, and saves target/screen-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "MainActivity");
        // The name is resolved inside this test's own package; asSubclass throws
        // ClassCastException when the class is not an Activity.
        Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + name)
                .asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        String extra = System.getProperty("extra", "");
        if (extra.contains("=")) {
            // The split is at the first equals sign, so "KEY=a=b" gives key "KEY" and value "a=b";
            // the default empty string adds no extra.
            intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs tasks posted during create, start and resume, so dialogs, toasts and fragment
        // changes exist before printing.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        // A window that was never laid out has zero size, and createBitmap rejects zero
        // dimensions, so the screenshot is skipped then.
        if (screen.getWidth() > 0 && screen.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target directory must already exist, or FileOutputStream throws.
            File file = new File("target/screen-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getAbsolutePath());
        }
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth first in child index order, so parents print before their children.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
