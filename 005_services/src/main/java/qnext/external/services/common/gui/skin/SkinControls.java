package qnext.external.services.common.gui.skin;

import com.qnext.skin.InstanceToolIcon;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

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

    private static final Font DEFAULT_FONT = new Font(Font.DIALOG, Font.PLAIN, 11);

    /** The skin API, window and content panel the skin is laid out in. */
    protected final SkinWindowContext skinContext = new SkinWindowContext();

    /** 2: the skin is laid out in the content panel of the context, else in a skin frame of its own. */
    private int frameType;

    private SkinWindow skinWindow;

    private AcceleratorManager keyHandler;

    /** The folder, file and frame id of the skin. */
    public abstract String getSkinPackage();

    public abstract String getSkinFile();

    public abstract String getSkinId();

    /** The keys of the layout of this skin, or null when it has none of its own. */
    public abstract SkinResourceKeys getLayoutSkin();

    public static Font getDefaultFont() {
        return DEFAULT_FONT;
    }

    /** The font of table headers. */
    public static Font getHeaderFont() {
        return DEFAULT_FONT.deriveFont(Font.BOLD);
    }

    public SkinWindowContext getSkinContext() {
        return skinContext;
    }

    public int getSkinType() {
        return frameType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    public String getSkinPrefix() {
        return getSkinId();
    }

    /**
     * Loads the skin file, lays its frame out in the content panel of the context (or in the skin
     * frame) and looks the controls up.
     */
    public void buildLayout() {
        skinContext.getSkinAPI().loadSkinExtension(getClass(), getSkinFile(), getSkinPackage());
        skinWindow = new SkinWindow(skinContext.getSkinAPI().getSkin(), getSkinId(), skinContext.getCallback());
        javax.swing.JComponent pane = skinContext.getContentPane();
        if (null != pane) {
            pane.setLayout(new BorderLayout());
            pane.add(skinWindow, BorderLayout.CENTER);
        }
        setSkinPane(skinWindow);
        setSkin(skinContext.getSkinAPI());
        loadControls();
    }

    /** Full mode shows the explorers and the queue; otherwise the skin shows only its live part. */
    public void setFullMode(boolean full) {
        skinContext.getSkinAPI().getSkin().performStateAction(getSkinPrefix() + ".FullMode=" + full);
    }

    public SkinFrame getSkinFrame() {
        return (null != skinContext.getSkinFrame()) ? skinContext.getSkinFrame() : SkinWindow.getSkinFrame(skinWindow);
    }

    /** Takes the skin's window out of the panel it was laid out in. */
    public void dispose() {
        if (null != skinWindow && null != skinWindow.getParent()) {
            skinWindow.getParent().remove(skinWindow);
        }
    }

    /** The keyboard shortcuts of the skin's controls, collected on first use. */
    public AcceleratorManager getKeyHandler() {
        if (null == keyHandler) {
            keyHandler = new AcceleratorManager(this);
        }
        return keyHandler;
    }

    /** The control of the key, made by the skin on first use; null before the layout is built. */
    public Object findControl(String key) {
        return (null == skinWindow) ? null : skinWindow.findComponent(key);
    }

    /** The selection colour of the skin. */
    public Color getSkinColor() {
        return skinContext.getSkinAPI().getSkin().getFocusColor();
    }

    protected void loadControls() {
        // The tool icon name depends on the skin prefix; the other names are fixed.
        toolIcon = (InstanceToolIcon) findControl(getSkinPrefix() + "." + "InstanceState");
        stateButton = (AbstractButton) findControl(SkinModel.STATE_BUTTON);
        primaryButton = (AbstractButton) findControl(SkinModel.PRIMARY_BUTTON);
        secondaryButton = (AbstractButton) findControl(SkinModel.SECONDARY_BUTTON);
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
    public String getProperty(String name) {
        return getToolIcon().getFrameComponent().getProperty(name);
    }
    
    public void setProperty(String name, String value) {
        getToolIcon().getFrameComponent().putProperty(name, value);
    }
    
    // Returns true if an update is needed and performs the update
    public boolean updateProperty(String name, String value) {
        if (true == value.equals(getProperty(name))) {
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
