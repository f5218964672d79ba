package qnext.external.services.common.gui.table.multitypetablemodel;

public class ColumnDefinition {
}
