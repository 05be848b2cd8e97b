/*
 * Background task that queries the package manager for every launcher activity and builds an
 * AppInfoItem for each. It adds the items to the activity's adapter and sorts them with the
 * activity's LabelComparator. It then posts an AdapterSetter to the activity's handler and
 * dismisses the progress dialog. The icon is stored as a Drawable, and the bitmap is left for the
 * adapter to build.
 */
package app.twinkle.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.fc2.blog9.zze128.poffxtwinkle.AppListActivity;

import java.util.List;

public class AppListLoader implements Runnable {
    public final AppListActivity activity;
    public final ProgressDialog progressDialog;
    public AppListLoader(AppListActivity activity,ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        System.out.println("別スレッド"); 

        ArrayAdapter<AppInfoItem> adapter = activity.adapter;
            
            //アプリケーションアイテム登録
            Log.d("AppListActivity", "*** itemset2 ***");

            //導入済みAPPリスト取得
            PackageManager pm = activity.getPackageManager();
            // Only activities that answer MAIN with the LAUNCHER category are listed, which is the
            // set a home screen shows.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> launcherActivities = pm.queryIntentActivities(mainIntent, 0);

            for (int i = 0; i < launcherActivities.size(); i++) {
                ResolveInfo ri = launcherActivities.get(i);
                ActivityInfo activityInfo = ri.activityInfo;
                AppInfoItem nextAppListItem = new AppInfoItem();
                nextAppListItem.packageName = activityInfo.packageName;
                nextAppListItem.label = activityInfo.loadLabel(pm);
                nextAppListItem.className = activityInfo.name;
                Drawable drawable = null;
                // If the package cannot be found or memory runs out, the error is printed and the
                // icon stays null, so that row shows no icon.
                try {
                    drawable = pm.getApplicationIcon(nextAppListItem.packageName.toString());
                } catch (PackageManager.NameNotFoundException   e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError ome){
                    ome.printStackTrace();
                }
                nextAppListItem.icon= drawable;
                // Leaving the bitmap null makes AppListAdapter convert the drawable the first time
                // the row is displayed.
                nextAppListItem.iconBitmap = null;
                adapter.add(nextAppListItem);
            }

            // The items are sorted before the adapter is attached, so the list first appears
            // already in order.
            adapter.sort(activity.new LabelComparator());

            Log.d("AppListActivity", "*** itemset2 終了***");
            //UIスレッドでリストにアダプターを設定
            activity.handler.post(new AdapterSetter(activity));
            progressDialog.dismiss();
        }
    }
