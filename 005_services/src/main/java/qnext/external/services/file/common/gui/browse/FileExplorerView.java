package qnext.external.services.file.common.gui.browse;

public class FileExplorerView {
}
