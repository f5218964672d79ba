package qnext.external.services.platform.input.util;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Platform conventions of keyboard and mouse input.
 */
public final class InputEvents {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * A missing "os.name" counts as not Mac; the check is made once, when the class loads.
     */
    private static final boolean MAC = System.getProperty("os.name", "").toLowerCase().startsWith("mac");

    private InputEvents() {
    }

    /**
     * The menu-shortcut modifier: Command on the Mac, Control elsewhere.
     */
    public static boolean isControlDown(InputEvent event) {
        // On the Mac, Command is reported as the meta modifier.
        return MAC ? event.isMetaDown() : event.isControlDown();
    }

    /**
     * True when the click adds to (toggles in) the selection.
     */
    public static boolean isMultiSelectDown(MouseEvent event) {
        // Toggling the selection uses the same modifier as menu shortcuts.
        return isControlDown(event);
    }

    /**
     * On the Mac the popup click selects only when it is released.
     */
    public static boolean isPopupSelectionDeferred() {
        return MAC;
    }

    public static boolean isSelectOnRelease() {
        // Selection on release is off on every platform, apart from the Mac popup case above.
        return false;
    }
}
