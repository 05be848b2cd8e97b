/*
 * Array adapter that renders each AppInfoItem as a row showing its label, package name and icon.
 * getView reuses recycled rows and fills the text views. It turns the item's Drawable icon into a
 * Bitmap the first time the item is shown, then stores that bitmap on the item, so later binds
 * skip the conversion. The three view fields are reassigned on every getView call and end up
 * holding the views of the row bound most recently.
 */
package app.twinkle.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc2.blog9.zze128.poffxtwinkle.R;

import java.util.List;

public class AppListAdapter extends ArrayAdapter<AppInfoItem> {
    public LayoutInflater inflater;
    public TextView labelView;
    public TextView packageView;
    public ImageView iconView;

    public AppListAdapter(Context context, List<AppInfoItem> objects) {
        // Resource id 0 is passed because getView inflates its own row layout instead of relying
        // on the default text view.
        super(context, 0, objects);
        //行表示用のインフレーターを取得
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /** リスト内1行分のオブジェクト */
        View view = convertView;
        // A recycled row already has the applist_row layout, so it is inflated only when the list
        // has no view to reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.applist_row, null);
        }

        AppInfoItem appInfoItem = getItem(position);

        //アプリ名とパッケージ名を表示
        if (appInfoItem != null) {
            String label = appInfoItem.label.toString();
            labelView = (TextView) view.findViewById(R.id.txvAppLabel);
            labelView.setText(label);

            String packageName =appInfoItem. packageName.toString();
            packageView = (TextView) view.findViewById(R.id.txvPackageName);
            packageView.setText(packageName);

            Drawable appIcon = appInfoItem.icon;
            Bitmap iconBmp = null;
            //ビットマップ未取得なら取得しておく

            if (appInfoItem.iconBitmap == null) {


                if (appIcon != null) {
                    Log.d("PoffX twinkle", "Drawable2Bmp=" + appIcon);
                    if (appIcon instanceof BitmapDrawable) {
                        iconBmp = ((BitmapDrawable) appIcon).getBitmap();
                    }
                    else if (appIcon instanceof VectorDrawable) {
                        Log.d("PoffX twinkle", "VectorDrawable");
                    }
                    else {
                        // AdaptiveIconDrawable exists only from API 26 (O), so on older devices
                        // other drawable types also stay null.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            if (appIcon instanceof AdaptiveIconDrawable) {
                                Log.d("PoffX twinkle", "AdaptiveIconDrawable");
                                try {
                                    // The icon is drawn onto an ARGB canvas at its intrinsic size;
                                    // for example, a 108×108 icon gives a 108×108 bitmap.
                                    iconBmp = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(iconBmp);
                                    appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                    appIcon.draw(canvas);
                                } catch (ClassCastException cce) {
                                    Log.d("PoffX twinkle", "アイコン取得エラー：");
                                }
                            }
                        }
                    }
                    //それ以外はnullのまま
                }
                //アイコン取得
                appInfoItem.iconBitmap = iconBmp;
            }
            //取得済みのビットマップアイコンを設定
            iconView = (ImageView) view.findViewById(R.id.imvIcon);
            // A null bitmap clears the image, so a recycled row never keeps the icon of a previous
            // app.
            iconView.setImageBitmap(appInfoItem.iconBitmap);
        }

        return view;

    }

}
