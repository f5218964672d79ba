package qnext.external.services.common.gui;

/**
 * A service that shows a skinned user interface (see SkinHost).
 */
public interface GuiService {
}
