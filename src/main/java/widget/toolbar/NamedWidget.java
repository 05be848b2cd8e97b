package widget.toolbar;

/**
 * A widget with a name that StringUtil.appendName can append.
 */
public interface NamedWidget {
    String getName();
}
