/*
 * Mutable record for one launchable app; the loader fills it and the adapter later caches its
 * converted icon bitmap.
 */
package app.twinkle.main;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class AppInfoItem {
    public CharSequence label = "";
    public CharSequence packageName = "";
    public CharSequence className = null;
    public Bitmap iconBitmap = null;
    public Drawable icon = null;
}
