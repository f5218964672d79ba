package qnext.external.services.common.gui.skin;

import java.awt.Font;

import com.qnext.skin.ComponentAttributes;
import com.qnext.skin.Skin;

import qnext.services.api.SkinAPI;

/**
 * A component whose actions the controls of a skinned view call.
 */
public interface SkinComponent {

    /** The skin API of the component: the skin of the services unless the component has its own. */
    default SkinAPI getSkinApi() {
        // Null until SkinUtil.initSkin has been given an API.
        return SkinUtil.getSkin();
    }

    /** The controller of the items the component shows, or null when it has none. */
    default ItemController getItemController() {
        return null;
    }

    /** The skin window the component is shown in, or null. */
    default com.qnext.skin.SkinFrame getSkinFrame() {
        // The cast makes this default work only for implementations that are AWT components.
        return com.qnext.skin.SkinWindow.getSkinFrame((java.awt.Component) this);
    }

    /** The look of the skin's plain text ("Default.Static"). */
    static ComponentAttributes getDefaultAttributes() {
        return findAttributes("Default.Static");
    }

    /** The look of the skin's table cells ("Default.Table"). */
    static ComponentAttributes getTableCellAttributes() {
        return findAttributes("Default.Table");
    }

    /** The font of the skin's plain text. */
    static Font getTextFont() {
        return getDefaultAttributes().getFont();
    }

    /** The attributes of the template of the key, in the skin remembered by SkinUtil. */
    private static ComponentAttributes findAttributes(String key) {
        SkinAPI api = SkinUtil.getSkin();
        // With no skin remembered yet, a new Skin is searched instead.
        Skin skin = (null == api) ? new Skin() : api.getSkin();
        return skin.findTemplate(key).getAttributes();
    }
}
