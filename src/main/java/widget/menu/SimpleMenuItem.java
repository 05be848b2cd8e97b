package widget.menu;

import android.content.Context;
import android.support.v7.view.menu.ActionMenuItem;

/**
 * A menu item that stands alone, outside any menu: the support library's ActionMenuItem.
 */
public class SimpleMenuItem extends ActionMenuItem {
    public SimpleMenuItem(Context context, int group, int id, int categoryOrder, int ordering,
            CharSequence title) {
        super(context, group, id, categoryOrder, ordering, title);
    }
}
