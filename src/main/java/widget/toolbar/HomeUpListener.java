/*
 * Click listener for a toolbar's home/up button that forwards the click to the host's window
 * callback as a menu selection of android.R.id.home.
 */
package widget.toolbar;

import android.support.v7.view.menu.ActionMenuItem;
import android.view.View;
import android.view.Window;

public class HomeUpListener implements View.OnClickListener {
        public final ToolbarHost host;
        public final ActionMenuItem homeItem;

        public HomeUpListener(ToolbarHost host) {
            this.host = host;
            // The menu item is built once, using the host's title, and the same item is reused on
            // every click.
            homeItem = new ActionMenuItem(host.toolbar.getContext(), 0, android.R.id.home, 0, 0, host.title);
        }

        @Override
        public void onClick(View v) {
            Window.Callback callback = host.windowCallback;
            // The click is dropped when no callback is set or the host's menu has not been
            // prepared yet.
            if (callback != null && host.menuPrepared) {
                callback.onMenuItemSelected(0, homeItem);
            }
        }
    }
