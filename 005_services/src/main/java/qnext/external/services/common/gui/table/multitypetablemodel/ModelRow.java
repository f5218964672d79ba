package qnext.external.services.common.gui.table.multitypetablemodel;

public abstract class ModelRow {
}
