/*
 * Modal skinned dialog for editing the scan interval and quality choice. create builds an
 * IntervalPanel, wires its skin loader and has it build the dialog. initialize then takes that
 * panel from the dialog context and makes a new IntervalSelector the target of the panel's
 * settings handler. It also hooks the OK button and a hide listener; isConfirmed reports the flag
 * these two maintain.
 */
package qnext.external.services.jukebox.configurator.settings.interval;

import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinWindowContext;
import qnext.external.services.common.gui.skin.SkinDialogBase;
import qnext.external.services.common.gui.skin.SkinParent;
import qnext.external.services.jukebox.configurator.settings.PropertiesHandler;
import qnext.services.api.SkinAPI;

/**
 * Configuration dialog for media tab interval configuration.
 */
public class IntervalDialog extends SkinDialogBase {

    private IntervalPanel settingsPanel;

    private IntervalSelector selector;

    private OkListener okListener;

    private boolean confirmed = false;

    /**
     * Every hide, however caused, clears confirmed and schedules disposal of the dialog.
     */
    private ComponentListener componentListener = new ComponentListener() {

        public void componentHidden(ComponentEvent e) {
            confirmed = false;
            // destroy is deferred with invokeLater so it runs after the current hide notification
            // has finished, not inside it.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    destroy();
                }
            });
        }

        public void componentMoved(ComponentEvent e) {
        }

        public void componentResized(ComponentEvent e) {
        }

        public void componentShown(ComponentEvent e) {
        }
    };

    public IntervalDialog(SkinWindowContext context) throws SkinException {
        super(context);
    }

    public IntervalDialog(SkinWindowContext context, boolean modal)
            throws SkinException {
        super(context, modal);
    }

    public void initialize() {
        // The context object must be the IntervalPanel built in create; any other type throws
        // ClassCastException.
        settingsPanel = (IntervalPanel) dialogContext.getContextObject();
        settingsPanel.getSkinElement().getSkinContentPane().resizeComponents();

        // init selector
        selector = new IntervalSelector(settingsPanel);
        // Making the selector the handler's target routes loaded settings into the combo box and
        // radio buttons.
        settingsPanel.getSettingsHandler().setTarget(selector);

        okListener = new OkListener();
        settingsPanel.getOkButton().addActionListener(okListener);

        addComponentListener(componentListener);

        setTitle(settingsPanel.getTitle());
    }

    public static IntervalDialog create(SkinAPI skinApi, JFrame frame,
            SkinDialog guiDialog, Class dialogContent) {
        IntervalPanel panel = new IntervalPanel();

        panel.getSkinLoader().setSkinApi(skinApi);
        panel.getSkinLoader().setFrame(frame);
        // guiDialog must actually be a JDialog, or this cast throws.
        panel.getSkinLoader().setDialog((JDialog) guiDialog);

        PropertiesHandler handler = new PropertiesHandler();
        panel.getSkinLoader().setPropertiesHandler(handler);

        // dialogContent must make createDialog produce an IntervalDialog, or the cast throws
        // ClassCastException.
        return (IntervalDialog) panel.createDialog(dialogContent);
    }

    public IntervalSelector getSelector() {
        return selector;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public SkinParent getSettingsPanel() {
        return settingsPanel;
    }

    /*
     * @see qnext.external.services.common.gui.skin.SkinDialogBase#getSkinContentPanel()
     */
    @Override
    public SkinContext getSkinContentPanel() {
        // The settings panel doubles as the skin content panel.
        return getSettingsPanel();
    }

    private class OkListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The OK button is the only place where confirmed is set to true.
            setVisible(false);
            confirmed = true;
        }
    }
}
