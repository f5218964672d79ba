package qnext.external.services.common.gui.panel;

public abstract class ConfiguratorPanel {
}
