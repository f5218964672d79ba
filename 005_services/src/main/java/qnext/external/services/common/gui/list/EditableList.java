package qnext.external.services.common.gui.list;

public class EditableList {
}
