package qnext.external.services.irc.qnext.modes;

import com.qnext.skin.Skin;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.services.api.SkinAPI;

/**
 * Texts of the IRC client: looked up in the skin's string table, then in the strings shipped with
 * the client (qnext/external/services/irc/strings.properties).
 */
public final class MessageFormatter {

    private static final MessageFormatter DEFAULT = new MessageFormatter();

    /**
     * Loaded once, when the class is initialized. If the resource is missing or cannot be read, it
     * stays empty, and only the skin and the defaults give texts.
     */
    private static final Properties STRINGS = new Properties();

    static {
        try {
            InputStream in = MessageFormatter.class.getResourceAsStream("/qnext/external/services/irc/strings.properties");
            // getResourceAsStream gives null for a missing resource, which is not treated as an
            // error.
            if (null != in) try {
                STRINGS.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MessageFormatter() {
    }

    public static MessageFormatter getDefault() {
        return DEFAULT;
    }

    /** The formatter of the skin, or null when there is no skin. */
    public static MessageFormatter forSkin(Skin skin) {
        // Every skin shares the one default formatter. Only a null skin gives null.
        return (null == skin) ? null : DEFAULT;
    }

    /** The text of the key, or null when neither the skin nor the shipped strings have it. */
    public static String getText(String key) {
        return getText(key, null);
    }

    /** The text of the key, or the default when neither the skin nor the shipped strings have it. */
    public static String getText(String key, String defaultText) {
        String text = null;
        SkinAPI skin = SkinUtil.getSkin();
        // The skin's string table wins over the shipped strings.
        if (null != skin && null != skin.getSkin()) text = skin.getSkin().findStringTableEntry(key, true);
        // A skin answer equal to the key counts as missing, so the lookup falls through to the
        // shipped strings.
        if (null == text || text.equals(key)) text = STRINGS.getProperty(key);
        return (null == text) ? defaultText : text;
    }

    /**
     * This uses MessageFormat rules, where single quotes escape. format("{0} joined", {"bob"})
     * gives "bob joined".
     */
    public static String format(String pattern, Object[] values) {
        return MessageFormat.format(pattern, values);
    }
}
