package com.qnext.skin;

import javax.swing.*;

/**
 * Stand-in for the host client: makes skin dialogs, child layouts and template widgets (plain Swing
 * widgets in the skin's default look).
 */
public class SkinUtility
{
    private final Skin skin;

    public SkinUtility(Skin skin)
    {
        this.skin = skin;
    }

    public Skin getSkin()
    {
        return skin;
    }

    public SkinMenu getSkinMenu()
    {
        return skin.skinMenu;
    }

    public boolean frameExists(String frameId)
    {
        return skin.frameExists(frameId);
    }

    public SkinDialog createSkinDialog(ApplicationCallback callback, JFrame owner, String frameId, boolean modal, Object unused)
    {
        return new SkinDialog(skin, callback, owner, frameId, modal);
    }

    /** Lays the components of a skin frame out in a panel of a window; false when there is no such frame. */
    public boolean addChildTemplate(SkinFrame frame, ApplicationCallback callback, String frameId, JComponent panel, int index)
    {
        SkinWindow pane = frame == null ? new SkinWindow(skin, null, callback) : frame.getSkinContentPane();
        boolean found = pane.addTemplate(frameId, panel, callback);
        panel.revalidate();
        return found;
    }

    public void removeChildTemplate(SkinFrame frame, JComponent panel)
    {
        removeChildTemplate(frame, panel, true);
    }

    public void removeChildTemplate(SkinFrame frame, JComponent panel, boolean repaint)
    {
        panel.removeAll();
        if (repaint)
            panel.repaint();
    }

    /** Lays the popup out anew once its items were put back in. */
    public static void resetPopup(JPopupMenu popup)
    {
        popup.revalidate();
    }

    private static <T extends JComponent> T template(T c)
    {
        ((InstanceQuery) c).getComponentTemplate().getAttributes().applyTo(c);
        return c;
    }

    /** The component, in a template scroll pane when scrolled. */
    private static JComponent scrolled(JComponent c, boolean scrolled)
    {
        if (!scrolled)
            return c;
        InstanceScrollPane pane = template(new InstanceScrollPane());
        pane.setViewportView(c);
        return pane;
    }

    public InstanceLabel createTemplateLabel()
    {
        return template(new InstanceLabel());
    }

    public InstanceLabel createTemplateLabel(String templateKey)
    {
        return createTemplateLabel();
    }

    public InstancePanel createTemplatePanel()
    {
        return template(new InstancePanel());
    }

    public InstancePanel createTemplatePanel(String templateKey)
    {
        return createTemplatePanel();
    }

    public InstanceButton createTemplateButton()
    {
        return template(new InstanceButton());
    }

    public InstanceToolIcon createTemplateToolIcon()
    {
        return template(new InstanceToolIcon());
    }

    public InstanceToolIcon createTemplateToolIcon(String templateKey)
    {
        return createTemplateToolIcon();
    }

    public InstanceImage createTemplateImage()
    {
        return template(new InstanceImage());
    }

    public InstanceCheckBox createTemplateCheckBox()
    {
        return template(new InstanceCheckBox());
    }

    public InstanceComboBox createTemplateComboBox()
    {
        return template(new InstanceComboBox());
    }

    public InstanceTextField createTemplateTextField()
    {
        return template(new InstanceTextField());
    }

    public InstanceScrollPane createTemplateScrollPane()
    {
        return template(new InstanceScrollPane());
    }

    public InstanceScrollPane createTemplateScrollPane(String templateKey, boolean embedded)
    {
        return createTemplateScrollPane();
    }

    public JComponent createTemplateTable(boolean scrolled)
    {
        return scrolled(template(new InstanceTable()), scrolled);
    }

    public JComponent createTemplateList(boolean scrolled)
    {
        return scrolled(template(new InstanceList()), scrolled);
    }

    public JComponent createTemplateTextEdit(boolean scrolled, boolean wrapped)
    {
        // the host's text edit is a styled pane: its caller shows pages in it
        InstanceTextPane edit = template(new InstanceTextPane());
        edit.setWrap(wrapped);
        return scrolled(edit, scrolled);
    }
}
