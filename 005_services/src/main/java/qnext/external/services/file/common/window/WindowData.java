package qnext.external.services.file.common.window;

public class WindowData {
}
