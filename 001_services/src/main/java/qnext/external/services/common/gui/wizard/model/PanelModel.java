package qnext.external.services.common.gui.wizard.model;

/**
 * The content of a wizard page, as the page gives it.
 */
public class PanelModel
{
}
