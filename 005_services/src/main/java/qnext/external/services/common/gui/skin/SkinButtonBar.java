package qnext.external.services.common.gui.skin;

import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import javax.swing.JComponent;

/**
 * The buttons of a skin, found by their keys; button i is shown when bit i of the flags given to
 * updateVisibleItems is set.
 */
public abstract class SkinButtonBar {

    private final JComponent[] buttons;

    protected SkinButtonBar(SkinContext context, String[] buttonIds) {
        buttons = new JComponent[buttonIds.length];
        SkinFrame frame = SkinWindow.getSkinFrame(context.getSkinPane());
        for (int i = 0; i < buttonIds.length && null != frame; i++) {
            // Without a frame every button stays null, and updateVisibleItems skips it.
            buttons[i] = (JComponent) frame.getSkinContentPane().findComponent(buttonIds[i]);
        }
    }

    public void updateVisibleItems(int flags) {
        for (int i = 0; i < buttons.length; i++) {
            if (null != buttons[i]) {
                // Flags 5 shows buttons 0 and 2. An int shift wraps at 32, so a button at index 32
                // would read bit 0 again.
                buttons[i].setVisible(0 != (flags & (1 << i)));
            }
        }
    }
}
