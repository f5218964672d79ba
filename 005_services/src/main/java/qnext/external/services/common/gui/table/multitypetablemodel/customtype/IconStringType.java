package qnext.external.services.common.gui.table.multitypetablemodel.customtype;

public class IconStringType {
}
