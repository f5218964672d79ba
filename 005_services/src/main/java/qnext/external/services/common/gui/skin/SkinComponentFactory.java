/*
 * Static helpers that build skinned panels, labels and buttons. Panels and labels come from a
 * named template, falling back to the default one. Static panels and buttons are registered into a
 * container, which sets their frame tag, text and parent tag before adding them. attachComponent
 * links an existing component to a parent and realizes it with its own template.
 */
package qnext.external.services.common.gui.skin;

import com.qnext.skin.ComponentTemplate;
import com.qnext.skin.FrameComponent;
import com.qnext.skin.FramePanel;
import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinUtility;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.JComponent;

import qnext.external.services.logging.DebugLog;

public class SkinComponentFactory {

    /**
     * Create InstancePanel for given SkinUtility with specified template and
     * tag.
     * 
     * @param template
     *            - specifies template name
     * @param tag
     *            - specifies tag of panel
     * @return Returns InstancePanel
     */
    public static InstancePanel createPanel(SkinUtility skin, String template,
            String tag) throws NullPointerException {
        InstancePanel iPanel = null;
        // A null template name, or a name that cannot be found (logged as an error), falls back to
        // the default panel template.
        if (null != template) {
            iPanel = skin.createTemplatePanel(template);
            if (null == iPanel) {
                DebugLog.log("Cannot find panel template: " + template, DebugLog.Level.ERROR, true);
            }
        }
        if (null == iPanel) {
            iPanel = skin.createTemplatePanel();
        }

        FrameComponent frameComp = iPanel.getFrameComponent();
        frameComp.setTag(tag);

        // With a null layout, children of the panel are placed by their own bounds.
        iPanel.setLayout(null);

        return iPanel;
    }

    /**
     * Creates new label with the specified template (or the default one) and
     * tag.
     * 
     * @return Returns InstanceLabel
     */
    public static InstanceLabel createLabel(SkinUtility skin, String template,
            String tag) throws NullPointerException {
        InstanceLabel iLabel = null;
        if (null != template) {
            iLabel = skin.createTemplateLabel(template);
            if (null == iLabel) {
                DebugLog.log("Cannot find label template: " + template, DebugLog.Level.ERROR, true);
            }
        }
        if (null == iLabel) {
            iLabel = skin.createTemplateLabel();
        }
        FrameComponent label = iLabel.getFrameComponent();
        label.setTag(tag);

        return iLabel;
    }

    public static final InstancePanel createStaticPanel(Skin skin, 
            Container container, String tag, Insets insets)
            throws IllegalArgumentException {

        // Negative insets are rejected before anything is built; a null insets argument fails here
        // with a NullPointerException.
        if (insets.right < 0 || insets.left < 0 || insets.bottom < 0
                || insets.right < 0) {
            throw (new IllegalArgumentException("Invalid component insets: "
                    + insets));
        }

		ComponentTemplate template = skin.findTemplate("Default.Static");
        FramePanel containerFF = new FramePanel();
        InstancePanel containerPanel = new InstancePanel(skin, template,
                containerFF, insets);
        containerPanel.setLayout(null);

        // Registration gives the frame panel its tag and parent tag, and the insets are applied,
        // before realizeComponent runs.
        registerComponent(container, tag, null, containerPanel);

        SkinTableUtil.applyInsets(containerPanel, insets.left, insets.top,
                insets.right, insets.bottom);

        containerFF.realizeComponent(skin, containerPanel, template);

		return(containerPanel);
	}

    public static final InstanceButton createButton(Skin skin,
            Container container, String tag, String caption, Insets insets)
            throws IllegalArgumentException {

        InstanceButton button = skin.utility.createTemplateButton();

        button.setText(caption);
        // Registration also sets the frame text to the caption. Here insets are optional, unlike
        // for static panels.
        registerComponent(container, tag, caption, button);

        if (null != insets) {
            SkinTableUtil.applyInsets(button, insets.left, insets.top,
                    insets.right, insets.bottom);
        }

        // The tag becomes the action command seen by listeners. A null tag sets no explicit
        // command, even though the frame tag then falls back to the caption.
        button.setActionCommand(tag);

		return(button);
    }

    private static final void registerComponent(Container panel, String tag,
            String caption, InstanceQuery component) {

        // With a null container nothing happens: the component is neither tagged nor added.
        // Example: tag null and caption "OK" gives tag "OK" and text "OK"; tag "ok" and caption
        // null gives tag "ok" and text null.
        if (null != panel) {

            FrameComponent fc = component.getFrameComponent();

            // if both tag and caption are available they records differently.
            // when only caption is given, text is set to caption and tag to caption.
            if (null == tag && null != caption) {
                fc.setTag(caption);
            } else {
                fc.setTag(tag);
            }

            fc.setText(caption);

            // The parent tag is copied only when the container is itself a skinned component that
            // has a frame component.
            if (panel instanceof InstanceQuery) {
                FrameComponent pFF = ((InstanceQuery) panel).getFrameComponent();
                if (null != pFF) {
                    fc.setParent(pFF.getTag());
                }
            }

            panel.add((java.awt.Component) component);
        }
    }

    public static final void attachComponent(Skin skin, JComponent panel,
            InstanceQuery component) throws NullPointerException {

        if (null == skin) {
            throw (new NullPointerException("skin"));
        }

        if (null == panel) {
            throw (new NullPointerException("Container"));
        }

        // The panel is handed to realizeParent instead of panel.add. The parent tag is set first,
        // then realizeParent runs, then realizeComponent with the component's own template.
        FrameComponent fc = component.getFrameComponent();

        if (panel instanceof InstanceQuery) {
            FrameComponent pFC = ((InstanceQuery) panel)
                    .getFrameComponent();
            if (null != pFC) {
                fc.setParent(pFC.getTag());
            }
        }

        fc.realizeParent((Component) panel, component);
        fc.realizeComponent(skin, component, component
                .getComponentTemplate());
    }
}
