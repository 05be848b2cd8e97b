/*
 * Runnable that the loader posts to the UI thread's handler, so that the finished adapter is
 * attached to the activity's list view there.
 */
package app.twinkle.main;

import com.fc2.blog9.zze128.poffxtwinkle.AppListActivity;

public class AdapterSetter implements Runnable {
	public AdapterSetter(AppListActivity activity) {
		this.activity = activity;
	}

	public final AppListActivity activity;

	@Override
	public void run() {
        	System.out.println("listDisplay run"); 
        	activity.listView.setAdapter(activity.adapter);
        	}
    }
