package qnext.external.services.common.gui.skin;

import com.qnext.skin.InstanceToolIcon;
import com.qnext.skin.Skin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import qnext.external.services.logging.DebugLog;

/**
 * Finds the standard state icon, buttons and icons by skin name when the controls are loaded.
 */
public abstract class SkinControls implements SkinContext {

    private javax.swing.JComponent skinPane;
    private qnext.services.api.SkinAPI skin;

    protected InstanceToolIcon toolIcon;
    protected ImageIcon largeIcon;
    protected ImageIcon smallIcon;
    protected ImageIcon disabledIcon;
    protected AbstractButton primaryButton;
    protected AbstractButton stateButton;
    private AbstractButton secondaryButton;

    @Override
    protected void loadControls() {
        // The tool icon name depends on the skin prefix; the other names are fixed.
        toolIcon = (InstanceToolIcon) findComponent(getSkinPrefix() + "." + "InstanceState");
        stateButton = (AbstractButton) findComponent(SkinModel.STATE_BUTTON);
        primaryButton = (AbstractButton) findComponent(SkinModel.PRIMARY_BUTTON);
        secondaryButton = (AbstractButton) findComponent(SkinModel.SECONDARY_BUTTON);
        largeIcon = Skin.findImage(SkinModel.LARGE_ICON);
        smallIcon = Skin.findImage(SkinModel.SMALL_ICON);
        disabledIcon = Skin.findImage(SkinModel.DISABLED_ICON);
    }

    public InstanceToolIcon getToolIcon() {
        return toolIcon;
    }

    public AbstractButton getPrimaryButton() {
        return primaryButton;
    }

    public AbstractButton getStateButton() {
        return stateButton;
    }

    public ImageIcon getLargeIcon() {
        return largeIcon;
    }

    public ImageIcon getSmallIcon() {
        return smallIcon;
    }

    public Icon getDisabledIcon() {
        return disabledIcon;
    }

    public AbstractButton getSecondaryButton() {
        return secondaryButton;
    }

    public javax.swing.JComponent getSkinPane() {
        return skinPane;
    }

    public void setSkinPane(javax.swing.JComponent skinPane) {
        this.skinPane = skinPane;
    }

    public qnext.services.api.SkinAPI getSkin() {
        return skin;
    }

    public void setSkin(qnext.services.api.SkinAPI skin) {
        this.skin = skin;
    }

    // convenience access helpers:
    public String getProperty2(String name) {
        return getToolIcon().getFrameComponent().getProperty(name);
    }
    
    public void setProperty(String name, String value) {
        getToolIcon().getFrameComponent().putProperty(name, value);
    }
    
    // Returns true if an update is needed and performs the update
    public boolean updateProperty(String name, String value) {
        if (true == value.equals(getProperty2(name))) {
            return(false);
        }
        setProperty(name, value);
        return(true);
    }
    
    /**
     * Refreshing means sending ACTION_PERFORMED from the tool icon to its own listeners; off the
     * Swing thread it only logs and still runs.
     */
    public void refreshGui() {
        if (false == SwingUtilities.isEventDispatchThread()) {
            DebugLog.log("updateGui() called outside swing thread", DebugLog.Level.INFO, true);
        }
        ActionListener[] a = getToolIcon().getActionListeners();
        for (int i = 0; i < a.length; i++) {
            a[i].actionPerformed(new ActionEvent(getToolIcon(), ActionEvent.ACTION_PERFORMED, null));
        }
    }

    /**
     * Repaints only when the stored "true"/"false" text actually changes.
     */
    public void setEnabledFlag(boolean b) {
        if (updateProperty(SkinModel.ENABLED, String.valueOf(b))) {
            refreshGui();
        }
    }
}
