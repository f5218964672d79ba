/*
 * Wraps a skinned Wizard in a dialog that also fulfils the CreateWizard contract. The short
 * constructors chain into the four-argument one, which sizes the dialog so its content pane gets
 * the requested area, then sets the title and configures text measurement. The eight-argument form
 * then applies modality and the size limits. The CreateWizard data and navigation methods keep no
 * state, and centerOn places the dialog over a component or over the usable screen area.
 */
package qnext.external.services.common.gui.wizard.host;

import com.qnext.skin.Skin;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.Wizard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import qnext.external.services.common.gui.skin.TextMeasure;
import qnext.external.services.develop.logging.Debug;
import qnext.wizard.newzone.CreateWizard;

/**
 * A skinned wizard dialog.
 */
public class SkinWizard extends Wizard implements CreateWizard {

    /**
     * Minimum size passed on by the six-argument constructor.
     */
    private final static Dimension DEFAULT_SIZE = new Dimension(200, 200);

    /**
     * Maximum size passed on by the six-argument constructor.
     */
    private final static Dimension MAX_SIZE = new Dimension(2048, 2048);

    public SkinWizard(Skin skin,
                      JFrame parent,
                      String title,
                      Dimension size,
                      boolean modal,
                      boolean resizable)

    {
        this(skin, parent, title, size, DEFAULT_SIZE, MAX_SIZE, modal,
            resizable);
    }

    public SkinWizard(Skin skin,
                      JFrame parent,
                      String title,
                      Dimension size) {
        // The empty title given here is replaced by the real title below, once sizing is done.
        super(skin, parent, "", size);

        SkinFrame frame = super.getSkinFrame();

        if (true == (frame instanceof SkinDialog)) {
            getSkinFrame().getSkinContentPane().setSize(size);
            SkinDialog dialog = (SkinDialog) frame;
            dialog.pack();
            
            Dimension dialogSize = dialog.getSize();
            Dimension contentPaneSize = dialog.getContentPane().getSize();
            // Grows the requested size by the frame decorations measured after pack, so the
            // content pane keeps the requested area. For a 400x300 request where pack gives a
            // 420x330 dialog around a 400x300 content pane, the dialog is set to 420x330. The
            // caller's Dimension object is itself changed.
            size.width += (dialogSize.width - contentPaneSize.width);
            size.height += (dialogSize.height - contentPaneSize.height);
            
            dialog.setSize(size);
        }
        frame.setTitle(title);
        TextMeasure.configure((SkinDialog) getSkinFrame());
    }

    public SkinWizard(Skin skin,
                      JFrame parent,
                      String title,
                      Dimension size,
                      Dimension minSize,
                      Dimension maxSize,
                      boolean modal,
                      boolean resizable) {
        // Sizing and title come first, so modality and resize limits apply to a dialog that is
        // already sized.
        this(skin, parent, title, size);
        setModal(modal);
        setSizeableAndResizable(resizable, minSize, maxSize);

    }

    private void setModal(boolean modal) {
        SkinDialog dialog = (SkinDialog) getSkinFrame();
        dialog.setModal(modal);
    }

    private void setSizeableAndResizable(boolean resizable,
                                         Dimension minSize,
                                         Dimension maxSize)

    {
        // The limits go to the skin content pane, while the dialog's own resizable flag is set
        // separately below.
        getSkinFrame().getSkinContentPane().setSizeable(
            resizable,
            (int) minSize.getWidth(),
            (int) minSize.getHeight(),
            (int) maxSize.getWidth(),
            (int) maxSize.getHeight());
        SkinDialog dialog = (SkinDialog) getSkinFrame();
        dialog.setResizable(resizable);
    }

    /**
     * The CreateWizard data hooks hold nothing here: both getters return null and both setters
     * discard their input.
     */
    public String getData() {
        return null;
    }

    public void updateTitle(String title) {
        super.getSkinFrame().setTitle(title);
    }

    public void setData(String data) {
        // No-op
    }

    public String getServerData() {
        return null;
    }

    public void setServerData(String serverData) {
        // No-op
    }

    /**
     * Navigation is not driven through these hooks; both do nothing.
     */
    public void performNext() {
        // no-op
    }

    public void performBack() {
        // no-op
    }

    /**
     * Header text and icon are only written to the debug log.
     */
    public void setHeader(String header) {
        Debug.printLn("KWizard::setHeader: " + header);
    }

    public void setHeaderIcon(javax.swing.ImageIcon headerBackground) {
        Debug.printLn("KWizard::setHeaderIcon: " + headerBackground);

    }

    public void centerOn(Component centerComponent) {

        // Offsets the dialog by half the size difference. A 400x300 dialog over a component at
        // (100,50) sized 800x600 lands at (300,200). With no component and a 1920x1040 usable area
        // it lands at (760,370), measured from the origin.
        Dimension size = ((SkinDialog) getSkinFrame()).getSize();
        int width = (int) size.getWidth();
        int height = (int) size.getHeight();
        int x = 0;
        int y = 0;
        if (null != centerComponent) {
            Rectangle bounds = centerComponent.getBounds();
            x = (int) (bounds.getX() + ((bounds.getWidth() - size.getWidth()) / 2));
            y = (int) (bounds.getY() + ((bounds.getHeight() - size
                .getHeight()) / 2));
        } else {
            GraphicsEnvironment ge = GraphicsEnvironment
                .getLocalGraphicsEnvironment();
            Rectangle bounds = ge.getMaximumWindowBounds();
            x = ((int) (bounds.getWidth() - size.getWidth())) / 2;
            y = ((int) (bounds.getHeight() - size.getHeight())) / 2;
        }
        ((SkinDialog) getSkinFrame()).setBounds(x, y, width, height);
    }
}
