package qnext.external.services.file.common.gui.browse;

public abstract class AbstractExplorer {
}
