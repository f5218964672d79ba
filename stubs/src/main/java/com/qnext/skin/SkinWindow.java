package com.qnext.skin;

import java.awt.*;
import java.util.*;
import javax.swing.*;
import org.w3c.dom.*;

/**
 * Stand-in for the host client: the content pane of a skin frame. It lays out the components of the
 * frame's skin layout, and a look-up by key returns the component of that key, created on first use
 * (type from the skin file, else from the key's words) and laid out in the pane.
 */
public class SkinWindow extends JPanel
{
    private static final String[][] TYPES = {{"scroll", "InstanceScrollPane"}, {"split", "InstanceSplitter"},
        {"table", "InstanceTable"}, {"tree", "InstanceTree"}, {"list", "InstanceList"}, {"combo", "InstanceComboBox"},
        {"check", "InstanceCheckBox"}, {"radio", "InstanceRadioButton"}, {"slider", "InstanceSlider"},
        {"password", "InstancePassword"}, {"textpane", "InstanceTextPane"}, {"textedit", "InstanceTextEdit"},
        {"text", "InstanceTextField"}, {"field", "InstanceTextField"}, {"edit", "InstanceTextField"},
        {"toggle", "InstanceToggleIcon"}, {"toolicon", "InstanceToolIcon"}, {"button", "InstanceButton"},
        {"btn", "InstanceButton"}, {"image", "InstanceImage"}, {"icon", "InstanceImage"}, {"label", "InstanceLabel"},
        {"tab", "InstanceTab"}, {"menuitem", "InstanceMenuItem"}, {"menu", "InstanceMenu"}, {"panel", "InstancePanel"}};

    private final Skin skin;
    private final ApplicationCallback callback;
    private final Map<String, JComponent> components = new HashMap<>();
    private final Map<JComponent, ApplicationCallback> handlers = new HashMap<>();
    private final Map<String, Object> loaders = new HashMap<>();
    private Element frame;

    public SkinWindow(Skin skin, String frameId, ApplicationCallback callback)
    {
        super(new SkinLayout());
        this.skin = skin;
        this.callback = callback;
        addTemplate(frameId, this);
    }

    /** Adds the components of a frame's skin layout to a panel; false when the skin has no such frame. */
    boolean addTemplate(String frameId, JComponent panel)
    {
        return addTemplate(frameId, panel, null);
    }

    /** As above; the actions of the template's components go to its own callback, else to the window's. */
    boolean addTemplate(String frameId, JComponent panel, ApplicationCallback handler)
    {
        Element e = Skin.frame(frameId);
        if (frame == null)
            frame = e;
        if (e == null)
            return false;
        NodeList list = e.getElementsByTagName("component");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element c = (Element) list.item(i);
            String parent = c.getAttribute("parent");
            JComponent made = create(c.getAttribute("id"), c, null, parent.isEmpty() ? panel : find(parent, null));
            if (handler != null)
                handlers.put(made, handler);
        }
        return true;
    }

    /** A "Key=true|false" state: wraps the text panes whose "wrap" attribute names the key, or not. */
    void wrap(String key, boolean on)
    {
        NodeList list = frame == null ? null : frame.getElementsByTagName("component");
        for (int i = 0; list != null && i < list.getLength(); i++)
        {
            Element c = (Element) list.item(i);
            JComponent t = key.equals(c.getAttribute("wrap")) ? existing(c.getAttribute("id")) : null;
            if (t instanceof InstanceTextPane)
                ((InstanceTextPane) t).setWrap(on);
        }
    }

    /** A "Key=Value" state: shows the components whose "show" attribute is "Key=Value" while the key has that value, "Key!=Value" while not; enables likewise those whose "enabled" attribute names it. */
    void show(String key, String value)
    {
        NodeList list = frame == null ? null : frame.getElementsByTagName("component");
        for (int i = 0; list != null && i < list.getLength(); i++)
            for (String a : new String[] { "show", "enabled" })
            {
                Element c = (Element) list.item(i);
                String[] s = c.getAttribute(a).split("!?=", 2);
                JComponent t = s.length == 2 && key.equals(s[0]) ? existing(c.getAttribute("id")) : null;
                if (t != null && a.equals("show"))
                    t.setVisible(s[1].equals(value) != c.getAttribute(a).contains("!="));
                else if (t != null)
                    t.setEnabled(s[1].equals(value) != c.getAttribute(a).contains("!="));
            }
    }

    String attribute(String name)
    {
        return frame == null ? "" : frame.getAttribute(name);
    }

    public static SkinFrame getSkinFrame(Component c)
    {
        while (c != null && !(c instanceof SkinFrame))
            c = c instanceof JPopupMenu ? ((JPopupMenu) c).getInvoker() : c.getParent();
        return (SkinFrame) c;
    }

    public static void updateSizedWindow(Object window, boolean width, boolean height)
    {
        if (window instanceof Window)
            ((Window) window).validate();
    }

    public Skin getSkin()
    {
        return skin;
    }

    public InstanceQuery findComponent(String key)
    {
        return findComponent(key, null);
    }

    public InstanceQuery findComponent(String key, Class<?> type)
    {
        return (InstanceQuery) find(key, type);
    }

    /** The existing component whose key is the tag or ends with "." and the tag; null when none. */
    public InstanceQuery findTaggedComponent(String tag)
    {
        for (Map.Entry<String, JComponent> e : components.entrySet())
            if (e.getKey().equals(tag) || e.getKey().endsWith("." + tag))
                return (InstanceQuery) e.getValue();
        return null;
    }

    /** The component of the key if the frame has made it, else null. */
    JComponent existing(String key)
    {
        return components.get(key);
    }

    private JComponent find(String key, Class<?> type)
    {
        JComponent c = components.get(key);
        // A child template's component is asked for as "id.<instance index>"; it was made as "id".
        if (c == null && key.matches(".*\\.\\d+"))
            c = components.get(key.substring(0, key.lastIndexOf('.')));
        return c != null ? c : create(key, null, type, this);
    }

    private JComponent create(String key, Element e, Class<?> type, JComponent parent)
    {
        try
        {
            String t = e == null ? "" : e.getAttribute("type");
            if (type == null || !InstanceQuery.class.isAssignableFrom(type))
                type = Class.forName("com.qnext.skin." + typeName(t.isEmpty() ? key : t));
            JComponent c = (JComponent) type.getDeclaredConstructor().newInstance();
            FrameComponent fc = ((InstanceQuery) c).getFrameComponent();
            fc.setTag(key);
            components.put(key, c);
            if (e != null)
            {
                c.setVisible(!e.getAttribute("show").matches("[^!]*=.*"));
                // an "enabled" state "Key=Value" is not set yet either: the component starts disabled until its panel sets the key
                c.setEnabled(!e.getAttribute("enabled").matches("[^!]*=.*"));
                if (!e.getAttribute("text").isEmpty())
                    fc.setText(skin.findStringTableEntry(e.getAttribute("text")));
                if (!e.getAttribute("image").isEmpty() && c instanceof JLabel)
                    ((JLabel) c).setIcon(Skin.findImage(e.getAttribute("image")));
                String[] b = e.getAttribute("bounds").split(",");
                if (b.length == 4)
                {
                    fc.getBounds().setX(b[0]);
                    fc.getBounds().setY(b[1]);
                    fc.getBounds().setWidth(b[2].trim().equals("-1") ? "Parent.Width" : b[2]);
                    fc.getBounds().setHeight(b[3].trim().equals("-1") ? "Parent.Height" : b[3]);
                }
                // a component's own properties: <property id="key">value</property>
                NodeList properties = e.getElementsByTagName("property");
                for (int i = 0; i < properties.getLength(); i++)
                    fc.putProperty(((Element) properties.item(i)).getAttribute("id"), properties.item(i).getTextContent());
                NodeList items = e.getElementsByTagName("item");
                for (int i = 0; i < items.getLength() && c instanceof JComboBox; i++)
                {
                    Element item = (Element) items.item(i);
                    ((JComboBox<Object>) c).addItem(new FrameItem(skin.findStringTableEntry(item.getAttribute("text")), item.getAttribute("value")));
                }
                if (c instanceof JSplitPane && "vertical".equals(e.getAttribute("orientation")))
                    ((JSplitPane) c).setOrientation(JSplitPane.VERTICAL_SPLIT);
                String action = e.getAttribute("action");
                if (!action.isEmpty() && c instanceof AbstractButton)
                    ((AbstractButton) c).addActionListener(a -> fire(c, action));
                if (!action.isEmpty() && c instanceof JComboBox)
                    ((JComboBox<?>) c).addItemListener(i -> {
                        if (i.getStateChange() == java.awt.event.ItemEvent.SELECTED)
                            fire(c, action);
                    });
            }
            if (parent instanceof JScrollPane)
                ((JScrollPane) parent).setViewportView(c);
            else if (parent instanceof JSplitPane)
                ((JSplitPane) parent).add(c, ((JSplitPane) parent).getLeftComponent() instanceof InstanceQuery ? JSplitPane.RIGHT : JSplitPane.LEFT);
            else
            {
                if (parent.getLayout() == null || parent instanceof InstancePanel && parent.getLayout() instanceof FlowLayout)
                    parent.setLayout(new SkinLayout());
                parent.add(c);
            }
            parent.revalidate();
            return c;
        }
        catch (ReflectiveOperationException x)
        {
            throw new IllegalArgumentException(key, x);
        }
    }

    private void fire(JComponent c, String action)
    {
        String[] words = action.trim().split("\\s+");
        if ("state".equals(words[0]))
        {
            // a skin's own action: "state Key=Value ... [hide]" sets properties, hide closes the window
            for (int i = 1; i < words.length; i++)
            {
                if ("hide".equals(words[i]))
                    SwingUtilities.getWindowAncestor(this).setVisible(false);
                else
                    skin.performStateAction(words[i]);
            }
            return;
        }
        if (words[0].startsWith("window.") && SwingUtilities.getWindowAncestor(this) instanceof SkinDialog)
        {
            // a title bar's window control: "window.maximize" maximizes the skin dialog, others restore it
            ((SkinDialog) SwingUtilities.getWindowAncestor(this)).setWindowState("window.maximize".equals(words[0]) ? 2 : 3);
            return;
        }
        ApplicationCallback target = handlers.getOrDefault(c, callback);
        if (target != null)
        {
            String[] tokens = action.trim().split("\\s+");
            target.parseAction((InstanceQuery) c, tokens, tokens.length);
        }
    }

    private static String typeName(String key)
    {
        String k = key.toLowerCase();
        for (String[] t : TYPES)
            if (k.endsWith(t[0]) || k.equals(t[0]))
                return t[1];
        for (String[] t : TYPES)
            if (k.contains(t[0]))
                return t[1];
        return "InstancePanel";
    }

    /** Lays every component out again after bounds or sizes changed. */
    public void resizeComponents()
    {
        place(this);
        validate();
        repaint();
    }

    /** Lays one component and its children out again. */
    public void resizeComponents(Component c)
    {
        place(c);
        validate();
        repaint();
    }

    /**
     * Sets the skin bounds of a component and its children where no layout manager places them; a
     * component without skin bounds that has no size yet fills its parent.
     */
    static void place(Component c)
    {
        Container p = c.getParent();
        ComponentBounds b = c instanceof InstanceQuery ? ((InstanceQuery) c).getComponentBounds() : null;
        if (p != null && p.getLayout() == null && b != null && (b.set || (c.getWidth() == 0 && c.getHeight() == 0)))
        {
            Insets in = p.getInsets();
            int w = p.getWidth() - in.left - in.right, h = p.getHeight() - in.top - in.bottom;
            Rectangle r = b.set ? b.resolve(w, h, c) : new Rectangle(0, 0, w, h);
            c.setBounds(r.x + in.left, r.y + in.top, r.width, r.height);
        }
        else if (p != null)
            p.invalidate();
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                place(child);
    }

    public void setSizeable(boolean sizeable, int minWidth, int minHeight, int maxWidth, int maxHeight)
    {
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w instanceof Dialog)
            ((Dialog) w).setResizable(sizeable);
        else if (w instanceof Frame)
            ((Frame) w).setResizable(sizeable);
        if (w != null)
            w.setMinimumSize(new Dimension(minWidth, minHeight));
    }

    public void setTitle(String title)
    {
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w instanceof Dialog)
            ((Dialog) w).setTitle(title);
        else if (w instanceof Frame)
            ((Frame) w).setTitle(title);
    }

    /** Keeps a loader under its key prefix. */
    public void addLoader(String prefix, Object loader)
    {
        loaders.put(prefix, loader);
    }

    /**
     * Places children that have skin bounds by those bounds (resolved against the parent's size) and
     * stacks the others top down at their preferred height, the last one filling the rest.
     */
    static class SkinLayout implements LayoutManager
    {
        public void addLayoutComponent(String name, Component comp)
        {
        }

        public void removeLayoutComponent(Component comp)
        {
        }

        public Dimension preferredLayoutSize(Container parent)
        {
            int w = 0, h = 0;
            for (Component c : parent.getComponents())
            {
                Dimension d = c.getPreferredSize();
                w = Math.max(w, d.width);
                h += d.height;
            }
            return new Dimension(Math.max(w, 100), Math.max(h, 50));
        }

        public Dimension minimumLayoutSize(Container parent)
        {
            return new Dimension(0, 0);
        }

        public void layoutContainer(Container parent)
        {
            Insets in = parent.getInsets();
            int pw = parent.getWidth() - in.left - in.right, ph = parent.getHeight() - in.top - in.bottom, y = in.top;
            Component last = null;
            for (Component c : parent.getComponents())
                if (!(c instanceof InstanceQuery && ((InstanceQuery) c).getComponentBounds().set))
                    last = c;
            for (Component c : parent.getComponents())
            {
                ComponentBounds b = c instanceof InstanceQuery ? ((InstanceQuery) c).getComponentBounds() : null;
                if (b != null && b.set)
                {
                    Rectangle r = b.resolve(pw, ph, c);
                    c.setBounds(r.x + in.left, r.y + in.top, r.width, r.height);
                }
                else
                {
                    int h = c == last ? Math.max(ph + in.top - y, 0) : c.getPreferredSize().height;
                    c.setBounds(in.left, y, pw, h);
                    y += h;
                }
            }
        }
    }
}
