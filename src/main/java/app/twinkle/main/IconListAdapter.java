/*
 * Turns a list of ListItem rows into spinner rows, drawing the closed view and the dropdown rows
 * with one layout. getView and getDropDownView both hand off to bindView. bindView reuses a
 * recycled row or inflates a new one, then fills in the name and type text and shows or hides the
 * new marker. It also looks up an icon drawable by the name stored in the item. The adapter keeps
 * the caller's list itself, not a copy, so later changes to that list show on the next bind.
 */
package app.twinkle.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fc2.blog9.zze128.poffxtwinkle.R;

import java.util.List;

/**
 * プルダウン用のアダプタオブジェクトです。
 */
public class IconListAdapter extends BaseAdapter {
    /**
     * Used for inflating rows, looking up resources and showing the icon error toast.
     */
    public Context context;
    public List<ListItem> items;

    public IconListAdapter(Context context, List<ListItem> items){
        this.context = context;
        this.items   = items;
    }
    /**
     * The row count is the list size, so an empty list gives a spinner with no rows.
     */
    public int getCount() {
        return items.size(); 
    }
    /**
     * IDを取得します。
     */
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell rows apart and callers must go by
        // position.
        return 0;
    }
    /**
     * 表示位置に基づいてアイテムを取得します。
     */
    public Object getItem(int position) {
        return items.get(position); 
    }
    /**
     * ビューを作成して返却します。
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Shares bindView with getDropDownView, so the selected view and the open list rows look
        // the same.
        return bindView(position, convertView);
    }
    /**
     * ドロップダウンビューを作成して返却します。
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView);
    }
    /**
     * ビューにデータをバインドします。
     */
    public final View bindView(int position, View convertView) {
        
        // position must be inside items, or get throws IndexOutOfBoundsException.
        ListItem item = items.get(position);
        Resources res = context.getResources();
        
        // ビューを作成します。
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated only when no recycled view came in. With a null parent, the
            // root's layout parameters are not applied against a parent.
            convertView = inflater.inflate(R.layout.spn_fleetgirl, null);
        }
        // 名前
        final TextView textViewName = (TextView) convertView.findViewById(R.id.txvSpnFleetGirl);
        // 艦種
        final TextView textViewShipType = (TextView) convertView.findViewById(R.id.txvSpnShipType);
        // 新ネタ表示のON/OFF
        final TextView textViewSpnNewIcon = (TextView) convertView.findViewById(R.id.txvSpnNewIcon);
        // データをバインド
        textViewName.setText(item.name.toString());
        // name and shipType default to null in ListItem, and a null here throws
        // NullPointerException outside the try block below.
        textViewShipType.setText(item.shipType.toString());
        if ( item.isNew ) {
            textViewSpnNewIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space in the layout, so the row width does not change
            // between new and old items.
            textViewSpnNewIcon.setVisibility(View.INVISIBLE);
        }
        // ネタ画像（プルダウン用）
        try {
            
            // The try covers the icon lookup only, so a bad icon name leaves the texts already
            // bound.
            ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.imgSpnIcon);
            // bmp stays null when iconName is null or the drawable is not a bitmap, and
            // setImageBitmap(null) then clears any icon left on a recycled row.
            Bitmap bmp = null;
            // アイコン名が登録されている場合は、ドローダブルから取得します。（登録されていない場合は、null）
            if ( item.iconName != null ) {
                // アイコン名を基に、ドローダブルを取得します。
                int id = res.getIdentifier(item.iconName.toString(), "drawable", context.getPackageName());
                // Bitmapを取得します。
                Drawable drawable = this.context.getResources().getDrawable(id, null);
                // Only a BitmapDrawable yields a bitmap here; any other drawable type leaves bmp
                // null, so the image is cleared.
                if (drawable instanceof BitmapDrawable) {
                    bmp = ((BitmapDrawable) drawable).getBitmap();
                }
            }
            // 取得したBitmapを、ビューに設定します。
            imageViewIcon.setImageBitmap(bmp);
            
        } catch ( NullPointerException | Resources.NotFoundException npe ) {
            // An unknown icon name makes getIdentifier return 0, and getDrawable(0) then throws
            // NotFoundException, which ends here. setImageBitmap is skipped, so a recycled row
            // keeps its old image and a toast is shown.
            Toast.makeText(context, context.getString(R.string.main_err_icon), Toast.LENGTH_SHORT).show();
        }
        // Returns the same recycled view when one was passed in, now bound to this position.
        return convertView;
    }
}
