package com.qnext.skin;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.*;
import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * Stand-in for the host client: the skin, plain Swing. It holds strings, properties, images and frame
 * layouts read from skin files, and answers look-ups by key.
 * <p>
 * Skin file form (the plainest the stand-in reads; parts ship such files for the layouts they need):
 * <pre>
 * &lt;skin&gt;
 *   &lt;string id="key"&gt;text&lt;/string&gt;          string table entry
 *   &lt;property id="key"&gt;value&lt;/property&gt;    property, constant or colour (#rrggbb)
 *   &lt;image id="key" file="a.png"/&gt;           image, file relative to the skin file's base path
 *   &lt;frame id="FrameId" title="..." width="400" height="300"&gt;
 *     &lt;component id="Key" type="label" bounds="x,y,w,h" parent="PanelKey" text="..."/&gt;
 *     &lt;component id="Key" type="combobox"&gt;&lt;item text="..." value="0"/&gt;&lt;/component&gt;   combo items
 *   &lt;/frame&gt;
 * &lt;/skin&gt;
 * </pre>
 * Component types: panel, label, button, toolicon, toggleicon, checkbox, radiobutton, textfield,
 * password, textedit, textpane, combobox, list, table, tree, scrollpane, splitter, tab, slider, image,
 * menu, menuitem (a missing type is guessed from the key's words). Bounds are x,y,w,h in pixels or
 * expressions such as "Parent.Width-10"; a w or h of -1 fills the parent. Components without bounds
 * stack top down, the last one filling the rest. Optional attributes: parent (a component listed
 * before), text and image (keys), action (words handed to the frame's ApplicationCallback when the
 * button is pressed or a combo item chosen).
 */
public class Skin
{
    public SkinUtility utility = new SkinUtility(this);
    public SkinMenu skinMenu = new SkinMenu(this);

    static final Map<String, String> strings = new HashMap<>(), props = new HashMap<>();
    static final Map<String, URL> images = new HashMap<>();
    static final Map<String, Element> frames = new HashMap<>();
    private final ApplicationBridge bridge = new ApplicationBridge();

    static
    {
        // the host's own strings (its menus)
        new Skin().loadSkinExtension(null, "com/qnext/skin/host.xml", null);
    }

    /** Reads a skin file from the owner's class path; returns this, or null when it is not found. */
    public Skin loadSkinExtension(Object owner, String path, String basePath)
    {
        ClassLoader cl = (owner == null ? Skin.class : owner instanceof Class ? (Class<?>) owner : owner.getClass()).getClassLoader();
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (cl.getResource(p) == null && basePath != null)
            p = basePath.replace('\\', '/') + "/" + p;
        URL url = cl.getResource(p);
        if (url == null)
            return null;
        try (InputStream in = url.openStream())
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++)
            {
                if (!(nodes.item(i) instanceof Element))
                    continue;
                Element e = (Element) nodes.item(i);
                String id = e.getAttribute("id");
                switch (e.getTagName())
                {
                    case "string": strings.put(id, e.getTextContent()); break;
                    case "property": props.put(id, e.getTextContent()); break;
                    case "image": images.put(id, new URL(url, e.getAttribute("file"))); break;
                    case "frame": frames.put(id, e); break;
                }
            }
            return this;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static ImageIcon findImage(String key)
    {
        return findImage(key, true);
    }

    /** Image of the key; a missing image is a blank placeholder (or null when not wanted). */
    public static ImageIcon findImage(String key, boolean placeholder)
    {
        URL url = images.get(key);
        if (url == null && key != null)
            url = Skin.class.getClassLoader().getResource(key);
        if (url != null)
            return new ImageIcon(url);
        return placeholder ? new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)) : null;
    }

    /** The string of the key; else the key itself. */
    public String findStringTableEntry(String key)
    {
        String s = strings.get(key);
        return s != null ? s : key;
    }

    /** The string of the key, or null when the skin has none (callers then fall back). */
    public String findStringTableEntry(String key, boolean localized)
    {
        return strings.get(key);
    }

    public String getProperty(String key)
    {
        return props.get(key);
    }

    public void putProperty(String key, String value)
    {
        props.put(key, value);
    }

    public String findConstant(String key)
    {
        return props.get(key);
    }

    public Color resolveColor(String key, Color def)
    {
        try
        {
            return Color.decode(props.get(key));
        }
        catch (RuntimeException e)
        {
            return def;
        }
    }

    public Color getFocusColor()
    {
        return resolveColor("Focus.Color", Color.BLUE);
    }

    public FrameBorder findBorder(String key)
    {
        return new FrameBorder();
    }

    /** The template of the key, of the kind its name tells (table, list, tree, combo box, check box). */
    public ComponentTemplate findTemplate(String key)
    {
        String k = String.valueOf(key);
        return k.contains("Table") ? new ComponentTable() : k.contains("List") ? new ComponentList() : k.contains("Tree")
            ? new ComponentTree() : k.contains("Combo") ? new ComponentComboBox() : k.contains("Check")
            ? new ComponentCheckBox() : new ComponentTemplate();
    }

    public boolean frameExists(String frameId)
    {
        return frames.containsKey(frameId);
    }

    static Element frame(String frameId)
    {
        return frames.get(frameId);
    }

    public SkinUtility getUtility()
    {
        return utility;
    }

    public ApplicationBridge getBridge()
    {
        return bridge;
    }

    /** Applies "key=value" state actions as properties. */
    public void performStateAction(String action)
    {
        int i = action == null ? -1 : action.indexOf('=');
        if (i > 0)
            putProperty(action.substring(0, i), action.substring(i + 1));
    }

    /** Also shows a "Key=true|false" state on the frame's button of that key, if it has one. */
    public void performStateAction(Object frame, String action)
    {
        performStateAction(action);
        int i = action == null ? -1 : action.indexOf('=');
        SkinWindow w = frame instanceof SkinDialog ? ((SkinDialog) frame).getSkinContentPane()
            : frame instanceof SkinWindow ? (SkinWindow) frame : null;
        javax.swing.JComponent c = i > 0 && w != null ? existing(w, action.substring(0, i)) : null;
        if (c instanceof javax.swing.AbstractButton)
            ((javax.swing.AbstractButton) c).setSelected(Boolean.parseBoolean(action.substring(i + 1)));
        if (i > 0 && w != null)
            w.wrap(action.substring(0, i), Boolean.parseBoolean(action.substring(i + 1)));
        if (i > 0 && w != null)
            w.show(action.substring(0, i), action.substring(i + 1));
    }

    /** The component of the key in the window or in a skin window laid in it (a wizard's page). */
    private static javax.swing.JComponent existing(java.awt.Container w, String key)
    {
        javax.swing.JComponent c = w instanceof SkinWindow ? ((SkinWindow) w).existing(key) : null;
        for (int i = 0; c == null && i < w.getComponentCount(); i++)
            if (w.getComponent(i) instanceof java.awt.Container)
                c = existing((java.awt.Container) w.getComponent(i), key);
        return c;
    }

    public static void prepareGraphics(Graphics g)
    {
        if (g instanceof Graphics2D)
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }
}
