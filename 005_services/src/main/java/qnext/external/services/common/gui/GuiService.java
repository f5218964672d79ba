package qnext.external.services.common.gui;

public interface GuiService {
}
