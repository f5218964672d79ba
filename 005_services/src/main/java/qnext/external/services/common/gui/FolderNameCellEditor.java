package qnext.external.services.common.gui;

public abstract class FolderNameCellEditor {
}
