package qnext.external.services.shared.gui.panel;

import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

/**
 * Where a skin panel lives: the skin and the Swing panel it is built into.
 */
public class PanelContext
{
    /**
     * Both start null and must be set before SkinPanel.buildPanel, which reads both.
     */
    private SkinAPI skinAPI;
    private JPanel parentPanel;

    public void setSkinAPI(SkinAPI skinAPI)
    {
        this.skinAPI = skinAPI;
    }

    public SkinAPI getSkinAPI()
    {
        return skinAPI;
    }

    public void setParentPanel(JPanel parentPanel)
    {
        this.parentPanel = parentPanel;
    }

    public JPanel getParentPanel()
    {
        return parentPanel;
    }
}
