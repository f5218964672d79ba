package qnext.external.services.common.gui.dnd;

public interface FileDropTarget {
}
