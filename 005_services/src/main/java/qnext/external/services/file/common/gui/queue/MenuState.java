package qnext.external.services.file.common.gui.queue;

public class MenuState {
}
