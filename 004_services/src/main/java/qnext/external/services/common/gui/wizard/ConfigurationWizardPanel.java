package qnext.external.services.common.gui.wizard;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.wizard.tree.PanelNode;
import qnext.external.services.common.gui.wizard.tree.PanelTree;
import qnext.external.services.common.state.StateHandlerBase;
import qnext.external.services.develop.logging.Debug;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * Steps through the pages of a panel tree in a wizard host. Type 3 is a page of the new-zone
 * wizard: after its last page the configuration is saved and the zone wizard moves on. Type 2 is
 * a separate window: finish saves the configuration and closes the window.
 */
public class ConfigurationWizardPanel extends AbstractWizardPanel implements PanelStatusListener {

    protected final WizardHost host;

    protected final CreateWizard createWizard;

    protected final PanelTree panelTree;

    protected final GuiConfiguration configuration;

    protected final int wizardType;

    protected final SkinAPI skinApi;

    protected final ExtensionConstants constants;

    /** Panel the pages are shown in **/
    private final JPanel pagePanel = new JPanel(new BorderLayout());

    private PanelNode currentNode;

    private boolean finished;

    private StateHandlerBase finishCallback;

    private ActionListener finishListener;

    /**
     * A raw list of ActionListener, notified through a copy in fireClose.
     */
    private final List closeListeners = new ArrayList();

    public ConfigurationWizardPanel(WizardHost host,
                                    CreateWizard wizard,
                                    PanelTree panelTree,
                                    GuiConfiguration config,
                                    int wizardType,
                                    SkinAPI skinApi,
                                    ExtensionConstants extensionConstants) {
        this.host = host;
        this.createWizard = wizard;
        this.panelTree = panelTree;
        this.configuration = config;
        this.wizardType = wizardType;
        this.skinApi = skinApi;
        this.constants = extensionConstants;
    }

    /**
     * Joins the pages to this wizard and shows the wizard's panel in the host.
     */
    public void initialize() {
        // Every page is joined before the host sees the tree, so status calls from any page reach
        // this wizard.
        List nodes = panelTree.getPanelNodes();
        for (int i = 0; i < nodes.size(); i++) {
            ((PanelNode) nodes.get(i)).getPanel().setWizardPane(this);
        }
        // setSkin ignores its argument, so the skin is always the one given to the constructor.
        SkinContext context = new SkinContext() {
            private JComponent skinPane;

            public JComponent getSkinPane() {
                return skinPane;
            }

            public void setSkinPane(JComponent skinPane) {
                this.skinPane = skinPane;
            }

            public SkinAPI getSkin() {
                return skinApi;
            }

            public void setSkin(SkinAPI skin) {
            }
        };
        // Pages are swapped inside pagePanel, so the host's panel is set only once.
        context.setSkinPane(pagePanel);
        host.setPanelTree(panelTree);
        host.setPanel(context, this);
    }

    public PanelTree getPanelTree() {
        return panelTree;
    }

    public boolean goToPanel(String panelName) {
        // An unknown name leaves the current page, error and buttons as they are.
        PanelNode node = panelTree.findPanel(panelName);
        if (null == node) {
            return false;
        }
        ConfigurationPanel panel = node.getPanel();
        try {
            // The build happens before currentNode or pagePanel change, so a failed build keeps
            // the old page shown and current.
            panel.ensureBuilt();
            currentNode = node;
            pagePanel.removeAll();
            JComponent component = panel.getComponent();
            if (null != component) {
                pagePanel.add(component, BorderLayout.CENTER);
            }
            pagePanel.revalidate();
            pagePanel.repaint();
            updateHeader(panel);
            // Clears an error left by the previous page.
            host.setError("");
            String message = panel.getOnEnterMessage();
            host.setStatus((null == message) ? "" : message);
            updateButtons();
        } catch (Exception e) {
            Debug.logException(e, Debug.ErrorLevel.WARNING);
            host.setError(e.getMessage());
        }
        // True even when entering failed. Only an unknown name gives false.
        return true;
    }

    /**
     * Shows the page's title as the zone wizard's header.
     */
    protected void updateHeader(ConfigurationPanel panel) {
        // Only the new-zone wizard (type 3) with a zone wizard has a header to set.
        if (null != createWizard && 3 == wizardType) {
            createWizard.setHeader(panel.getTitle());
        }
    }

    public ConfigurationPanel getCurrentPanel() {
        return (null == currentNode) ? null : currentNode.getPanel();
    }

    private int indexOfCurrent() {
        // This is -1 when no page is current, so processNext then goes to node 0.
        return panelTree.getPanelNodes().indexOf(currentNode);
    }

    private void updateButtons() {
        ConfigurationPanel panel = getCurrentPanel();
        if (null == panel) {
            return;
        }
        // A separate window shows finish and cancel whatever the page asks for.
        if (2 == wizardType) {
            setButtonState(7);
        } else if (true == panel.hasCustomResult()) {
            host.setButtonState(panel.getCustomResult());
        } else {
            int index = indexOfCurrent();
            // The first page gets row 1 (next, cancel) and any later page row 2 (back, next,
            // cancel). Finish needs a custom result.
            host.setButtonState((0 == index) ? 1 : 2);
        }
    }

    /**
     * A page's state; a separate window keeps its finish and cancel buttons, as in updateButtons,
     * but cancel only while its page is in its live state (the live jukebox's folder page, whose
     * own OK takes the folders).
     */
    public void setButtonState(int state) {
        ConfigurationPanel panel = getCurrentPanel();
        // Only the exact property value "true" counts as live.
        boolean live = null != panel && null != panel.skinPanel
                && "true".equals(panel.skinPanel.getProperty("LivePlugin"));
        // Other wizard types pass the page's state on. A window gets 0 while live, else 7.
        host.setButtonState((2 != wizardType) ? state : (live ? 0 : 7));
    }

    /**
     * Asks the current page for its result.
     * 
     * @return true when the wizard may move on
     */
    private boolean acceptCurrent() {
        ConfigurationPanel panel = getCurrentPanel();
        if (null == panel) {
            // No current page counts as accepted, so next and finish still proceed.
            return true;
        }
        try {
            int result = panel.getResult();
            host.setError("");
            // RESULT_WAIT gives false with no error, and the page moves on later by itself.
            return ConfigurationPanel.RESULT_WAIT != result;
        } catch (ResultException e) {
            host.setError(e.getMessage());
            return false;
        }
    }

    public void processNext() {
        if (false == acceptCurrent()) {
            // A refused or waiting page stays current, and its buttons are set again.
            updateButtons();
            return;
        }
        List nodes = panelTree.getPanelNodes();
        int index = indexOfCurrent();
        // Past the last node the wizard finishes instead of moving.
        if (index + 1 < nodes.size()) {
            goToPanel(((PanelNode) nodes.get(index + 1)).getPanelName());
        } else {
            finish();
        }
    }

    public void processBack() {
        ConfigurationPanel panel = getCurrentPanel();
        if (null != panel) {
            // onBack runs even on the first page, before any step back in the zone wizard.
            panel.onBack();
        }
        int index = indexOfCurrent();
        if (index > 0) {
            goToPanel(((PanelNode) panelTree.getPanelNodes().get(index - 1)).getPanelName());
        } else if (null != createWizard && 3 == wizardType) {
            createWizard.performBack();
        }
    }

    public void processFinish() {
        if (true == acceptCurrent()) {
            finish();
        } else {
            updateButtons();
        }
    }

    /**
     * Takes the pages' values into the configuration, saves it and leaves the wizard.
     */
    private void finish() {
        List nodes = panelTree.getPanelNodes();
        // Every page gets onFinish, visited or not, and by default that closes its dialogs.
        for (int i = 0; i < nodes.size(); i++) {
            ((PanelNode) nodes.get(i)).getPanel().onFinish();
        }
        // The configuration takes the values before the finish listener and the callback run.
        notifyConfiguration();
        finished = true;
        if (null != finishListener) {
            finishListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "finish"));
        }
        if (null != finishCallback) {
            // Saving happens after the finish listener has run.
            finishCallback.saveAll();
        }
        // The zone wizard moves on instead, and closeWizard is not called for it.
        if (3 == wizardType && null != createWizard) {
            createWizard.performNext();
        } else {
            host.closeWizard();
        }
        // Close listeners hear about a finish as well as a cancel.
        fireClose();
    }

    /**
     * Always true, because pages cannot refuse a cancel.
     */
    public boolean processCancel() {
        List nodes = panelTree.getPanelNodes();
        for (int i = 0; i < nodes.size(); i++) {
            ((PanelNode) nodes.get(i)).getPanel().onCancel();
        }
        host.closeWizard();
        fireClose();
        return true;
    }

    public boolean processClose() {
        // Closing counts as cancel, so nothing is saved.
        return processCancel();
    }

    /**
     * The configuration takes the values of the pages.
     */
    public void notifyConfiguration() {
        if (null != configuration) {
            configuration.update(true);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinishCallback(StateHandlerBase callback) {
        finishCallback = callback;
    }

    public void setFinishListener(ActionListener listener) {
        finishListener = listener;
    }

    public void addActionListener(ActionListener listener) {
        closeListeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        closeListeners.remove(listener);
    }

    private void fireClose() {
        // Copied first so listeners may add or remove themselves while being notified.
        Object[] listeners = closeListeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            ((ActionListener) listeners[i]).actionPerformed(
                new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "close"));
        }
    }

    public void deactivate() {
        destroy();
    }

    /** Releases the pages **/
    public void destroy() {
        List nodes = panelTree.getPanelNodes();
        for (int i = 0; i < nodes.size(); i++) {
            ((PanelNode) nodes.get(i)).getPanel().destroy();
        }
        pagePanel.removeAll();
        // With no current page, a following next starts again at the first node.
        currentNode = null;
    }
}
