package qnext.external.services.common.gui.table;

public class HeaderRenderer {
}
