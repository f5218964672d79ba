package qnext.external.services.file;

import javax.swing.JFrame;
import javax.swing.JPanel;

import com.qnext.skin.InstancePanel;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.Wizard;
import com.qnext.skin.WizardPane;

import qnext.external.services.common.gui.panel.GuiException;
import qnext.external.services.file.common.ServiceContext;
import qnext.external.services.file.common.ServiceKeys;
import qnext.external.services.file.common.data.config.VirtualFolderConfig;
import qnext.external.services.file.configurator.KFSConfigStorage;
import qnext.external.services.file.configurator.share.VirtualFolderPanel;
import qnext.external.services.file.configurator.share.view.ConfigPanel;
import qnext.external.services.file.configurator.virtualfolders.VirtualFoldersSkin;
import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

/**
 * The configuration of the file-sharing zone: the owner's shared folders and their permissions
 * (virtual folders), kept as XML in the zone's data, which the server reads.
 */
public class FileShareConfiguration extends DefaultConfiguration {

    private VirtualFolderConfig folders;

    /** Reads the shared folders from the zone's data, else from what the host keeps for the zone. */
    @Override
    public boolean initializeConfiguration(JPanel panel, String data, String serverData) {
        // The base class runs first; the data and serverData set below then replace what it
        // stored.
        super.initializeConfiguration(panel, data, serverData);
        folders = new VirtualFolderConfig();
        String xml = data;
        // Empty zone data falls back to what the host keeps for the zone.
        if ((null == xml || xml.length() == 0) && null != api) {
            xml = api.getInstanceData(api.getZoneName());
        }
        if (null != xml && xml.length() > 0) {
            folders.loadString(xml);
            // Both parts get the same XML so the server reads what the owner configured.
            this.data = xml;
            this.serverData = xml;
        }
        return true;
    }

    /** The shared folders being configured. */
    public VirtualFolderConfig getFolders() {
        return folders;
    }

    /**
     * Shows the shared folders and their permissions in the share configurator; what is changed
     * there is kept when the dialog closes and saved with the configuration.
     */
    @Override
    public void showProperties(JFrame frame) {
        SkinDialog dialog = new SkinDialog(api.skin.getSkin(), null, frame, null, true);
        dialog.setTitle(getName());
        InstancePanel panel = new InstancePanel();
        dialog.getSkinContentPane().add(panel);
        // laid out before the configurator places its views in the panel
        dialog.addNotify();
        dialog.validate();
        ConfigPanel shares = new ConfigPanel(api, panel);
        shares.setConfig(folders);
        dialog.setVisible(true);
        // The changes are read back only after setVisible returns, then the configurator is
        // stopped and the dialog freed.
        shares.refreshConfig(folders);
        shares.setActive(false);
        dialog.dispose();
    }

    /**
     * The page of the new-zone wizard: the folder tree and the table of shared folders
     * (VirtualFolderPanel); Next or Finish keeps the shared folders as the zone's data, unless
     * none is shared.
     */
    @Override
    public boolean showWizardConfiguration(final Wizard wizard, final CreateWizard createWizard) {
        ServiceContext context = ServiceContext.getInstance();
        context.put(ServiceKeys.SKIN_API, api.skin);
        context.put(ServiceKeys.HIDE_NAME_COLUMN, Boolean.FALSE);
        // The skin extension is loaded once; a second wizard run finds the frame and skips it.
        if (false == api.skin.getUtility().frameExists(VirtualFoldersSkin.getInstance().getFrameName())) {
            String skinDirectory = context.getServicePath();
            api.skin.loadSkinExtension(this, skinDirectory + '/' + VirtualFoldersSkin.getInstance().getFileBase() + "xml", skinDirectory);
        }
        final KFSConfigStorage storage = new KFSConfigStorage(createWizard.getData());
        final VirtualFolderPanel page = new VirtualFolderPanel(context);
        JPanel panel = new JPanel();
        page.setPanel(panel, storage);
        // the page is in the wizard's window before it is laid out: it looks its skin frame up
        wizard.setWizardPane(panel, new WizardPane(wizard) {
            public void processNext() {
                // A GuiException keeps the wizard on this page with its message as the error.
                try {
                    page.getPriority();
                } catch (GuiException e) {
                    wizard.setError(e.getMessage());
                    return;
                }
                storage.setOnline(true);
                // The zone's data and server data get the same XML.
                String xml = storage.getContainer().toXml();
                createWizard.setData(xml);
                createWizard.setServerData(xml);
                createWizard.performNext();
            }

            public void processFinish() {
                processNext();
            }
        });
        try {
            page.initGui();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot build the shared folders page", e);
        }
        // The controller is set and the storage put offline only after the page is built;
        // processNext sets it online again before writing.
        storage.setController(page);
        storage.setOnline(false);
        return true;
    }

    /** Writes the shared folders as the zone's data (both parts) and hands them to the host. */
    @Override
    public void saveConfiguration() {
        // Overwrites both parts with the current folders and hands them to the host.
        String xml = folders.toXml();
        data = xml;
        serverData = xml;
        if (null != api) {
            api.setInstanceData(api.getZoneName(), xml, true);
        }
    }

    @Override
    public void closeConfiguration() {
        // After closing, getFolders returns the same object, now empty.
        folders.clear();
    }
}
