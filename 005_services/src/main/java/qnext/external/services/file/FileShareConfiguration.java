package qnext.external.services.file;

import javax.swing.JFrame;
import javax.swing.JPanel;

import com.qnext.skin.InstancePanel;
import com.qnext.skin.SkinDialog;

import qnext.external.services.file.common.data.config.VirtualFolderConfig;
import qnext.external.services.file.configurator.share.view.ConfigPanel;
import qnext.services.DefaultConfiguration;

/**
 * The configuration of the file-sharing zone: the owner's shared folders and their permissions
 * (virtual folders), kept as XML in the zone's data, which the server reads.
 */
public class FileShareConfiguration extends DefaultConfiguration {

    private VirtualFolderConfig folders;

    /** Reads the shared folders from the zone's data, else from what the host keeps for the zone. */
    @Override
    public boolean initializeConfiguration(JPanel panel, String data, String serverData) {
        super.initializeConfiguration(panel, data, serverData);
        folders = new VirtualFolderConfig();
        String xml = data;
        if ((null == xml || xml.length() == 0) && null != api) {
            xml = api.getInstanceData(api.getZoneName());
        }
        if (null != xml && xml.length() > 0) {
            folders.loadString(xml);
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
        shares.refreshConfig(folders);
        shares.setActive(false);
        dialog.dispose();
    }

    /** Writes the shared folders as the zone's data (both parts) and hands them to the host. */
    @Override
    public void saveConfiguration() {
        String xml = folders.toXml();
        data = xml;
        serverData = xml;
        if (null != api) {
            api.setInstanceData(api.getZoneName(), xml, true);
        }
    }

    @Override
    public void closeConfiguration() {
        folders.clear();
    }
}
