package qnext.external.services.file.common.gui.debug;

public class StorageMonitor {
}
