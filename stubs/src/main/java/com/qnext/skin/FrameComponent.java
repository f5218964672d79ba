package com.qnext.skin;

import java.awt.*;
import java.util.*;
import javax.swing.*;

/**
 * Stand-in for the host client: one component of a skin frame: its key (tag), text, properties, bounds and template. Each
 * Instance widget keeps its own, created on first use.
 */
public class FrameComponent
{
    private String tag, parent;
    private final Map<String, String> properties = new HashMap<>();
    private final ComponentBounds bounds = new ComponentBounds();
    private ComponentTemplate template = new ComponentTemplate();
    private boolean skinBounded;
    JComponent component;

    /** The frame component of a widget, created on first use. */
    public static FrameComponent of(JComponent c)
    {
        FrameComponent fc = (FrameComponent) c.getClientProperty(FrameComponent.class);
        if (fc == null)
            bind(c, null, c instanceof JLabel ? new FrameLabel() : c instanceof AbstractButton ? new FrameToolIcon()
                : c instanceof JTable ? new FrameTable() : c instanceof JList ? new FrameList() : new FramePanel());
        return (FrameComponent) c.getClientProperty(FrameComponent.class);
    }

    static void bind(JComponent c, ComponentTemplate t, FrameComponent fc)
    {
        if (fc == null)
            fc = new FramePanel();
        fc.component = c;
        fc.template = t != null ? t : c instanceof JTable ? new ComponentTable() : c instanceof JList ? new ComponentList()
            : c instanceof JTree ? new ComponentTree() : c instanceof JComboBox ? new ComponentComboBox()
            : c instanceof JCheckBox ? new ComponentCheckBox() : new ComponentTemplate();
        c.putClientProperty(FrameComponent.class, fc);
    }

    public String getID()
    {
        return tag;
    }

    public void setID(String id)
    {
        tag = id;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public void setParent(String parentTag)
    {
        parent = parentTag;
    }

    public String getParent()
    {
        return parent;
    }

    public String getText()
    {
        return component instanceof JLabel ? ((JLabel) component).getText() : component instanceof AbstractButton
            ? ((AbstractButton) component).getText() : properties.get("text");
    }

    public void setText(String text)
    {
        properties.put("text", text);
        if (component instanceof JLabel)
            ((JLabel) component).setText(text);
        else if (component instanceof AbstractButton)
            ((AbstractButton) component).setText(text);
    }

    public String getToolTip()
    {
        return component == null ? null : component.getToolTipText();
    }

    public void setToolTip(String tip)
    {
        if (component != null)
            component.setToolTipText(tip);
    }

    public String getProperty(String key)
    {
        return properties.get(key);
    }

    public void putProperty(String key, String value)
    {
        properties.put(key, value);
    }

    public ComponentBounds getBounds()
    {
        return bounds;
    }

    public ComponentTemplate getTemplate()
    {
        return template;
    }

    public void setSkinBounded(boolean skinBounded)
    {
        this.skinBounded = skinBounded;
        bounds.set = bounds.set || skinBounded;
    }

    /** Puts the component into its parent. */
    public void realizeParent(Component parent, Object component)
    {
        Component c = (Component) component;
        if (parent instanceof InstancePanel && ((Container) parent).getLayout() instanceof FlowLayout)
            ((Container) parent).setLayout(new SkinWindow.SkinLayout());
        if (parent instanceof Container && c.getParent() != parent)
            ((Container) parent).add(c);
    }

    /** Applies the template and lays the component out in its parent. */
    public void realizeComponent(Skin skin, Object component, ComponentTemplate template)
    {
        JComponent c = (JComponent) component;
        if (template != null)
        {
            this.template = template;
            template.getAttributes().applyTo(c);
        }
        if (this.component == null)
            bind(c, template, this);
        SkinWindow.place(c);
    }
}
