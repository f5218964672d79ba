package qnext.external.services.file.common.gui.explorer;

public class LocalExplorerModel {
}
