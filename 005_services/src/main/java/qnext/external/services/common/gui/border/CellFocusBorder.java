package qnext.external.services.common.gui.border;

public class CellFocusBorder {
}
