package qnext.external.services.common.gui.config;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

import qnext.external.services.common.ServiceConstant;
import qnext.external.services.common.config.ConfigurationData;
import qnext.external.services.common.gui.config.tree.PanelTreeModel;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * Editor of a service configuration made of pages. Type 2 is the properties window, type 3 the
 * page of the new-zone wizard. Save listeners hear the save button, close listeners the close
 * button.
 */
public abstract class ConfigurationPanel extends JPanel {

    /**
     * One page of the editor: it shows its part of the configuration and writes its edits back on
     * commit.
     */
    public interface Page {

        String getName();

        Component getComponent();

        void commit();
    }

    protected final ConfigWindow container;

    protected final CreateWizard wizard;

    protected final PanelTreeModel pageSet;

    protected final GuiConfiguration configuration;

    protected final int type;

    protected final SkinAPI skinApi;

    protected final ServiceConstant constant;

    /**
     * Null until setData is called; the constructor does not take it.
     */
    protected ConfigurationData data;

    /**
     * Listeners are called in the order they were added; one added twice is called twice.
     */
    private final List closeListeners = new ArrayList();

    private final List saveListeners = new ArrayList();

    protected ConfigurationPanel(ConfigWindow container, CreateWizard wizard, PanelTreeModel pageSet,
        GuiConfiguration configuration, int type, SkinAPI skinApi, ServiceConstant constant) {
        this.container = container;
        this.wizard = wizard;
        this.pageSet = pageSet;
        this.configuration = configuration;
        this.type = type;
        this.skinApi = skinApi;
        this.constant = constant;
    }

    /** Lays out the pages into the container. */
    public abstract void initialize() throws Exception;

    /** Shows the page of the name; false when there is no such page. */
    public abstract boolean selectPanel(String name);

    public PanelTreeModel getPageSet() {
        return pageSet;
    }

    public void setData(ConfigurationData data) {
        this.data = data;
    }

    /** Writes the edits of every page into the configuration. */
    public void commit() {
        // Pages commit in the tree's depth-first order; an exception from one page stops the pages
        // after it.
        for (Iterator it = pageSet.getPages().iterator(); it.hasNext();) ((Page) it.next()).commit();
    }

    /**
     * Only removes the child components; it fires no close listeners and leaves the window as it
     * is.
     */
    public void close() {
        removeAll();
    }

    public void addCloseListener(ActionListener listener) {
        closeListeners.add(listener);
    }

    public void removeCloseListener(ActionListener listener) {
        closeListeners.remove(listener);
    }

    public void addSaveListener(ActionListener listener) {
        saveListeners.add(listener);
    }

    protected void fireSave() {
        fire(saveListeners, "save");
    }

    protected void fireClose() {
        fire(closeListeners, "close");
    }

    private void fire(List listeners, String command) {
        // The command, "save" or "close", lets one listener tell the two events apart.
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        // Iterates over a copy, so a listener may add or remove listeners while the event is
        // delivered without breaking the loop.
        for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();)
            ((ActionListener) it.next()).actionPerformed(event);
    }
}
