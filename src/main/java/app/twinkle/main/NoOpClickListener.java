/*
 * Dialog button listener that ignores the click, so the dialog's own default handling is all that
 * happens.
 */
package app.twinkle.main;

import android.content.DialogInterface;

/**
 * 何もしないリスナーです。
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 何もしません。
    }
}
