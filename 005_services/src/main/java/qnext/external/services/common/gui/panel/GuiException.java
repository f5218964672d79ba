package qnext.external.services.common.gui.panel;

public class GuiException extends Exception {
}
