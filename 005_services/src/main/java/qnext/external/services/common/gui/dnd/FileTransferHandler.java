package qnext.external.services.common.gui.dnd;

public class FileTransferHandler {
}
