package widget.toolbar;

import android.support.v7.widget.Toolbar;
import android.view.Window;

/**
 * What a HomeUpListener reads from its host. The caller fills every field.
 */
public class ToolbarHost {
    public Toolbar toolbar;
    public CharSequence title;
    public Window.Callback windowCallback;
    /**
     * Home clicks are passed on only once this is true.
     */
    public boolean menuPrepared;
}
