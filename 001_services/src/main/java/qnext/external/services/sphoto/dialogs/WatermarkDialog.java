/*
 * Wraps a DrmOptionsPanel to edit watermark settings: whether it is enabled, its text and its
 * opacity. createDialog wires the panel to the skin API, the owner frame, the owner dialog and a
 * selection handler, then builds the dialog from the given class. initialize must come next: it
 * fetches the panel, swaps in a controller whose destroy is a no-op, hooks up the OK button, loads
 * the given values and activates the panel. After the dialog hides, callers check isConfirmed and
 * read the three values, while the hide itself schedules destroy.
 */
package qnext.external.services.sphoto.dialogs;

import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.SkinnedDialog;
import qnext.external.services.common.gui.skin.DialogKernel;
import qnext.external.services.sphoto.client.gui.skin.PhotoActionController;
import qnext.external.services.sphoto.drm.options.DrmOptionsPanel;
import qnext.external.services.sphoto.drm.options.DrmSelectionHandler;
import qnext.services.api.SkinAPI;

public class WatermarkDialog extends SkinnedDialog {
    
    /**
     * Set only by initialize; all the value getters go through it, so they need initialize to have
     * run first.
     */
    private DrmOptionsPanel skinDialog;
    private NonDestroyingPane contentPane;
    private HideListener hideListener;
    private boolean confirmed = false;
    
    /**
     * Any show resets confirmed to false, so closing without OK leaves it false; any hide
     * schedules destroy, deferred so the hide event completes first.
     */
    private ComponentListener componentListener = new ComponentListener() {

        public void componentHidden(final ComponentEvent e) {
            // destroy later, after the hide event has been handled
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    destroy();
                }
            });
        }

        public void componentMoved(final ComponentEvent e) {
        }

        public void componentResized(final ComponentEvent e) {
        }

        public void componentShown(final ComponentEvent e) {
            confirmed = false;
        }
    };
    
    /**
     * @param kernel 
     */
    public WatermarkDialog(final DialogKernel kernel) throws SkinException 
    {
    	super( kernel);
    }

    public WatermarkDialog(DialogKernel kernel, boolean buildGraph) throws SkinException
    {
        super (kernel, buildGraph);
    }
    
    /**
     * skinDialog must be a JDialog, and dialogClass must build a WatermarkDialog, or the casts
     * throw.
     */
    public static WatermarkDialog createDialog(SkinAPI api, JFrame owner, SkinDialog skinDialog, Class dialogClass) {
        final DrmOptionsPanel panel = new DrmOptionsPanel();
        panel.getProxyHandler().setSkinAPI(api);
        panel.getProxyHandler().setOwnerFrame(owner);
        panel.getProxyHandler().setOwnerDialog((JDialog)skinDialog);        
        // The selection handler is built on the panel and registered as its job creation handler.
        DrmSelectionHandler handler = new DrmSelectionHandler(panel);
        panel.getProxyHandler().addJobCreationHandler(handler);        
        return (WatermarkDialog) panel.buildDialog(dialogClass);
    }
    
    public void initialize(boolean propEnabled, String propText, int propOpacity) {
        
        // The owner panel is the DrmOptionsPanel that createDialog built the dialog from.
        skinDialog = (DrmOptionsPanel) dialogController.getOwnerPanel(); 
        
        skinDialog.getSkinDialog().getSkinContentPane().resizeComponents();

        // The installed controller's destroy is overridden to do nothing; everything else comes
        // from PhotoActionController.
        contentPane = new NonDestroyingPane();
        skinDialog.getControllerHolder().setController(contentPane);

        // OK hides the dialog and sets confirmed to true, which stays true after the hide.
        hideListener = new HideListener();
        skinDialog.getOkButton().addActionListener(hideListener);
        addComponentListener(componentListener);
        
        setTitle(skinDialog.getTitle());

        // The opacity is held in the panel's quality slider, so the value range is the slider's.
        skinDialog.getQualitySlider().setValue(propOpacity);
        skinDialog.getWatermarkText().setText(propText);
        // The option key must match the one read by isWatermarkEnabled.
        skinDialog.setOption("WatermarkEnabled", propEnabled);
        
        skinDialog.activate();
    }
    
    /**
     * The getters read the live controls whether or not OK was pressed, so callers must check
     * isConfirmed to tell a confirm from a cancel.
     */
    public boolean isWatermarkEnabled() {
        return skinDialog.isOptionEnabled("WatermarkEnabled");
    }
    
    public int getWatermarkOpacity() {
        return skinDialog.getQualitySlider().getValue();
    }

    public String getWatermarkText() {
        return skinDialog.getWatermarkText().getText();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    private class HideListener implements ActionListener {
        
        public void actionPerformed(ActionEvent e) {
            // The flag is set after the hide; componentShown resets it only on a later show, so it
            // stays true for the caller to read.
            setVisible(false);
            confirmed = true;
        }
    }
    
    private class NonDestroyingPane extends PhotoActionController {
        
        @Override
        public void destroy() {
            // intentionally does nothing
        }
    }
}
