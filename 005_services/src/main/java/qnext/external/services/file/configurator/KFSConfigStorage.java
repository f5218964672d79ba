package qnext.external.services.file.configurator;

import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.data.config.VirtualFolderConfig;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.configurator.share.VirtualFolderPanel;

/**
    Class to store a KFS setting set that is appropriate to a overall KFS service.
*/
public class KFSConfigStorage implements GuiConfiguration {
    /** Container, in which virtual folders and KFS settings are stored. */
	private VirtualFolderConfig container;
    /** Controller panel for configuration of the container. */
	private VirtualFolderPanel controller;

	/**
        Construct the storage and create the container.
    */
	private KFSConfigStorage() {
		 // Every public path goes through this constructor, so the container is never null until
		 // close() releases it.
		 container = new VirtualFolderConfig();
	}

    /** 
        Construct the storage from string-based representation of the container.

        @param str String representation of a container that necessary to parse 
            virtual folder and KFS settings.
    */
	public KFSConfigStorage(String str) {
		// The container must exist before parsing, since loadFromString writes into it.
		this();
		loadFromString(str);
	}

    /**
        Parse virtual folders and KFS settings.
        Result of the parsing is stored in the container.

        @param str String representation of a container that necessary to parse virtual 
            folder 
            and KFS settings.
    */
	private void loadFromString(String str) {
		// A null or empty string leaves the freshly created empty container in place; it is only
		// logged, not rejected.
		if (null != str &&  str.length() > 0) {
			int count = container.loadString(str);
			// A count of zero or less means nothing was parsed; the storage still keeps whatever
			// the container holds.
			if (count <= 0 && Config.LOG_ENABLED)
				DebugLog.log("Cannot load container from string: " + str, 
                    DebugLog.Level.WARNING, false);
		} else {
			if (null != Config.LOG_TAG)
				DebugLog.print(Config.LOG_TAG, "String for parse is empty!");
		}
	}

	/**
        Clear and release the container with KFS virtual folders.
    */
	public void close() {
		// Calling close() twice is harmless, but getContainer() returns null afterwards.
		if (container != null) {
			container.clear();
			container = null;
		}
	}

    /** 
        Get a container with KFS virtual folder as described above.

        @return Container, in which virtual folders and KFS settings are stored.
    */
	public VirtualFolderConfig getContainer() {
		return container;
	}

	/** 
        Set container with KFS virtual folder as described above.

        @param container Container, in which virtual folders and KFS settings are stored.
    */
	public void setContainer(VirtualFolderConfig container) {
		this.container = container;
	}

	/**
        Synchronize the container and the controller panel.

        @param enabled "true" saves the configuration of the panel; 
            "false" loads the container into the panel.
    */
	public void setOnline(boolean enabled) {
		// The controller must be set through setController before this is called.
		if (true == enabled)
			controller.saveConfig();
		else
			controller.setContainer(container);
	}

    /**
        Set a controller panel for the configuration.

        @param controller Controller panel for configuration of the container.
    */
	public void setController(VirtualFolderPanel controller) {
		this.controller = controller;
	}

	/** 
        Create and return a clone of the configuration.

        @return Clone of the configuration.
    */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy is shallow: the clone shares the same container and controller as the original.
		return super.clone();
	}
	
}
