package qnext.external.services.file.common.gui.tableview;

public class TableViewLocal {
}
