package qnext.external.services.file.common.gui.render;

public class TransferCellRenderer {
}
