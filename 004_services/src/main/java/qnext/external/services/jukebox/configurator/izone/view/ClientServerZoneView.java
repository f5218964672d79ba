package qnext.external.services.jukebox.configurator.izone.view;

import com.qnext.skin.InstancePanel;

import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.configurator.settings.folders.FolderModel;
import qnext.external.services.jukebox.configurator.settings.folders.FolderSettingsBase;
import qnext.services.api.SkinAPI;

/**
 * Folder model that drives a ZoneViewPanel through a file queue task
 */
public class ClientServerZoneView extends FolderModel {

    // View mode constants
    private final static int MODE_NONE = 0;
    private final static int MODE_ONE = 1;
    private final static int MODE_TWO = 1;

    /**
     * Holds the controller</p>
     */
    private final FileQueueTask controller;

    /**
     * Holds the view</p>
     */
    private final ZoneViewPanel view;

    /**
     * Constructs the IZone folder model using the specified
     * skin
     * @param skinClient the skin client object</p>
     */
    public ClientServerZoneView(final SkinAPI skinClient) {
        // Call the super constructor
        super(skinClient);

        // Create the view in table mode
        view = new ZoneViewPanel(skinClient, MODE_ONE);

        // Create the controller that feeds the view
        controller = new MediaInfoLoader(view);

        // Connect the controller as the drop listener of the view
        view.setDropListener(controller);
    }

    /**
     * @see FolderModel#getFolderSource()
     */
    @Override
    public FolderSettingsBase getFolderSource() {
        // Return the view
        return view;
    }

    /**
     * @see FolderModel#applyConfiguration(KJBClientServerZoneConfiguration)
     */
    @Override
    public void applyConfiguration(final KJBClientServerZoneConfiguration config) {
        // No need to apply configuration settings, since there are none
    }

    /**
     * Attaches the view to the specified skin panel
     * @param panel the skin panel
     */
    public void attachPanel(final InstancePanel panel) {
        // Just forward the panel attachment to the view
        view.attachPanel(panel);
    }

    /**
     * @see FolderModel#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Just destroy the view
        view.destroy();
    }

    /**
     * @see FolderModel#onCancel()
     */
    @Override
    public void onCancel() {
        // Cancel the controller
        controller.stop();
    }

    /**
     * Checks whether the view has no items
     * @return true if the view is empty
     */
    public boolean hasNoItems() {
        // Reads the model size directly; valid only after attachPanel has created the model.
        return view.isEmpty();
    }

    /**
     * Applies the library loaded by the controller, if any
     */
    public void applySelection() {
        // A null result means no library was loaded, and the current library is left unchanged.
        final Object library = controller.getResult();

        // Apply the library, if loaded
        if (null != library) {
            setMediaLibrary(library);
        }
    }
}
