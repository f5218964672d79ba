package qnext.external.services.file;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

import com.qnext.skin.InstancePanel;

import qnext.external.services.file.common.FileShareModule;
import qnext.external.services.file.common.data.config.VirtualFolderConfig;
import qnext.external.services.file.configurator.share.view.ConfigPanel;
import qnext.services.DefaultLiveZoneExtension;

/**
 * The live-zone extension of file sharing: its menu item opens an instance that shows the zone's
 * shared folders and their permissions in the share views; what is changed there is kept with the
 * instance when it closes.
 */
public class FileShareLive extends DefaultLiveZoneExtension {

    /**
     * Replaced on each initialize; close writes it back under the live name.
     */
    private VirtualFolderConfig folders;
    private ConfigPanel shares;

    @Override
    public String getName() {
        return FileShareModule.getInstance().getDisplayName();
    }

    @Override
    public String getIdentification() {
        return FileShareModule.getInstance().getLiveName();
    }

    @Override
    public void createMenu(JComponent menu) {
        JMenuItem item = new JMenuItem(getName());
        item.addActionListener(this);
        menu.add(item);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        api.create(getIdentification(), null);
    }

    /** The shared folders kept with the live zone, else the ones the zone's configuration saved. */
    @Override
    public void initialize(boolean opening, Hashtable properties) {
        folders = new VirtualFolderConfig();
        // The configuration kept under the live name wins; the zone's instance data is read only
        // when there is none (null), not when it is empty.
        String xml = api.getConfiguration(getIdentification());
        if (null == xml) {
            xml = api.getInstanceData(api.getZoneName());
        }
        // An empty string leaves the folder list empty rather than parsing it.
        if (null != xml && xml.length() > 0) {
            folders.loadString(xml);
        }
        InstancePanel panel = new InstancePanel();
        getZonePanel().add(panel, BorderLayout.CENTER);
        // laid out before the share views place themselves in the panel
        frame.addNotify();
        frame.validate();
        shares = new ConfigPanel(api, panel);
        shares.setConfig(folders);
    }

    @Override
    public void close() {
        // shares is null when initialize never ran; then nothing is written, so the kept
        // configuration is not replaced by an empty list.
        if (null != shares) {
            // Pulls the edits out of the views into folders first; otherwise the XML would hold
            // only what was loaded.
            shares.refreshConfig(folders);
            api.setConfiguration(getIdentification(), folders.toXml());
        }
        super.close();
    }
}
