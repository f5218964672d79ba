package qnext.external.services.common.gui.filetransferdialog.filetablemodel.customtype;

public class FileProgressType {
}
