package qnext.external.services.ui.swing.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.xml.sax.SAXException;

import com.qnext.skin.Skin;

import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * Helpers over the host API for the Swing parts of the services.
 */
public final class ApiUtil {

    /** Icon edge lengths by size index. */
    private static final int[] ICON_SIZES = { 16, 24, 32, 48 };

    private ApiUtil() {
    }

    public static SkinAPI getSkinAPI(BaseAPI api) {
        return null == api ? null : api.skin;
    }

    /**
     * A fresh dimension of the icon size index; callers may change it.
     */
    public static Dimension getIconSize(int index) {
        // Out-of-range indexes are clamped: -1 gives 16, 9 gives 48.
        int edge = ICON_SIZES[Math.max(0, Math.min(ICON_SIZES.length - 1, index))];
        return new Dimension(edge, edge);
    }

    /**
     * The skin image "Avatar.&lt;nodeId&gt;" scaled to the icon size index, or null when the skin
     * has none.
     */
    public static Icon getAvatar(BaseAPI api, int nodeId, int size) {
        // The api argument is not used; the image comes from the static skin lookup.
        ImageIcon icon = Skin.findImage("Avatar." + nodeId, false);
        if (null == icon) {
            return null;
        }
        Dimension d = getIconSize(size);
        // Scaled to a square, so a non-square image is stretched; e.g. index 2 gives 32 by 32.
        return new ImageIcon(icon.getImage().getScaledInstance(d.width, d.height, Image.SCALE_SMOOTH));
    }

    /**
     * Parses "r,g,b" or "#rrggbb"; null gives the default.
     */
    public static Color parseColor(String value, Color defaultColor) throws SAXException {
        if (null == value) {
            return defaultColor;
        }
        String v = value.trim();
        try {
            if (v.startsWith("#")) {
                // Color.decode fails with NumberFormatException, an IllegalArgumentException, so
                // the catch below covers it.
                return Color.decode(v);
            }
            String[] parts = v.split(",");
            if (3 != parts.length) {
                throw new SAXException("Not a colour: " + value);
            }
            // Non-numbers, and parts outside 0 to 255, throw IllegalArgumentException; e.g. "10,
            // 20, 300" fails.
            return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                Integer.parseInt(parts[2].trim()));
        } catch (IllegalArgumentException e) {
            throw new SAXException("Not a colour: " + value, e);
        }
    }

    public static void invokeLater(Runnable task) {
        SwingUtilities.invokeLater(task);
    }
}
