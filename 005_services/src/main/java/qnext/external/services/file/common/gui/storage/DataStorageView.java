package qnext.external.services.file.common.gui.storage;

public class DataStorageView {
}
