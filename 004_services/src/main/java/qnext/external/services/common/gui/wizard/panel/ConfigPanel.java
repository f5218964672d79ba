package qnext.external.services.common.gui.wizard.panel;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.SkinBase;
import qnext.external.services.common.gui.skin.SkinParent;
import qnext.external.services.develop.logging.Debug;

/**
 * A skinned panel with a wrapper panel for client content, a sub title label
 * and a description label.
 */
public class ConfigPanel extends SkinParent {



    /**
     * The panel where other panels can be added by the client
     */
    protected InstancePanel wrapperPanel;

    /**
     * The label will contain a sub header
     */
    private InstanceLabel subTitleLabel;

    /**
     * The label will contain an information text
     */
    private InstanceLabel descriptionLabel;

    /**
     * Names of skin states and properties used by this panel. The visibility and offset names go
     * to updateState; only the two text names are handled by setProperty.
     */
    private final static String SHOW_IN_CONTAINER_PROP = "ShowInContainer";

    private final static String ICON_VISIBLE_PROP = "IconVisible";

    private final static String SUB_TITLE_VISIBLE_PROP = "SubTitleVisible";

    private final static String SEPARATOR_VISIBLE_PROP = "SeparatorVisible";

    private final static String DESCRIPTION_VISIBLE_PROP = "DescriptionVisible";

    private final static String TEXT_SUB_TITLE_PROP = "TextSubTitle";

    private final static String TEXT_DESCRIPTION_PROP = "TextDescription";

    private final static String SHOW_OFFSETED_PROP = "ShowOffseted";

    @Override
    protected SkinBase getContainer() {
        return ConfigPanelContainer.getInstance();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // The controls are bound after the base initialization, since findInstance needs the skin
        // instances it creates.
        bindControls();

    }

    @Override
    public void refresh() {
        super.refresh();
    }

    protected void bindControls() {
        wrapperPanel = (InstancePanel) findInstance(((ConfigPanelContainer) container).panelWrapperName);
        subTitleLabel = (InstanceLabel) findInstance(((ConfigPanelContainer) container).titleLabelName);
        descriptionLabel = (InstanceLabel) findInstance(((ConfigPanelContainer) container).infoLabelName);
    }

    public void setLayout(BorderLayout border) {
        wrapperPanel.setLayout(border);
    }

    public void clearContent() {
        wrapperPanel.removeAll();
    }

    public void addContent(JComponent comp) {
        wrapperPanel.add(comp);
    }

    public void refreshLayout() {
        getSkinPanel().resizeComponents();
        wrapperPanel.repaint();
    }

    /**
     * Null becomes "" so a label is cleared instead of keeping old text. Unknown ids are only
     * logged.
     */
    private void setProperty(String propertyId, String value) {
        if (null == value) {
            value = "";
        }
        if (true == TEXT_SUB_TITLE_PROP.equals(propertyId)) {
            subTitleLabel.setText(value);
        } else if (true == TEXT_DESCRIPTION_PROP.equals(propertyId)) {
            descriptionLabel.setText(value);
        } else {
            Debug.printMessage(
                "Uknown property id: " + propertyId,
                Debug.ErrorLevel.INFO,
                true);
        }
    }

    /**
     * Sets the information description of this pane; null clears it.
     * 
     * @param description
     */
    public void setDescription(final String description) {
        setProperty(TEXT_DESCRIPTION_PROP, description);
    }

    /**
     * Sets the sub title of this pane; null clears it.
     * 
     * @param subTitle
     */
    public void setSubTitle(final String subTitle) {
        setProperty(TEXT_SUB_TITLE_PROP, subTitle);
    }

    /**
     * Sets the ShowOffseted state of the panel.
     * 
     * @param flag a boolean <code>true|false</code>
     */
    public void setShowOffseted(boolean flag) {
        updateProperty(ConfigPanel.SHOW_OFFSETED_PROP, String.valueOf(flag));
    }

    /**
     * Controls wether the panel should be added in a prefered container
     * 
     * @param flag a boolean <code>true|false</code>
     */
    public void setShowInContainer(boolean flag) {
        updateProperty(SHOW_IN_CONTAINER_PROP, String.valueOf(flag));
    }

    public void setSubTitleVisible(boolean flag) {
        updateProperty(SUB_TITLE_VISIBLE_PROP, String.valueOf(flag));
    }

    public void setSeparatorVisible(boolean flag) {
        updateProperty(SEPARATOR_VISIBLE_PROP, String.valueOf(flag));
    }

    public void setDescriptionVisible(boolean flag) {
        updateProperty(DESCRIPTION_VISIBLE_PROP, String.valueOf(flag));
    }

    /**
     * Controls whether the icon should be visible.
     * 
     * @param flag a boolean <code>true|false</code>
     */
    public void setIconVisible(boolean flag) {
        updateProperty(ICON_VISIBLE_PROP, String.valueOf(flag));
    }

    /**
     * States are reapplied only when a value actually changed.
     */
    private void updateProperty(String key, String value) {
        if (true == updateState(key, value)) {
            applyStates();
        }
    }
}
