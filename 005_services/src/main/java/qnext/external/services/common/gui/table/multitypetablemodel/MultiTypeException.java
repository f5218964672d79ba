package qnext.external.services.common.gui.table.multitypetablemodel;

public class MultiTypeException extends Exception {
}
