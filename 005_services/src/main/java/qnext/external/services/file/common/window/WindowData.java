package qnext.external.services.file.common.window;

import qnext.external.services.file.common.FileSettings;

/**
 * What a window is built from, by key: its panel (KEY_PANEL), the service that creates it (KEY_CREATOR)
 * and the skin (KEY_SKIN).
 */
public class WindowData extends FileSettings {
}
