package qnext.external.services.file.common.window;

import qnext.external.services.file.common.FileSettings;

/**
 * What a window is built from, by key: its panel (KEY_0), the service that creates it (KEY_1)
 * and the skin (KEY_2).
 */
public class WindowData extends FileSettings {
}
