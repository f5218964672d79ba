package qnext.external.services.ui;

import java.awt.Dimension;
import java.awt.Insets;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Names, keys, flags and icons of a service and its three modules (1 configuration, 2 client,
 * 3 server), all derived from what the subclass tells of the service.
 */
public abstract class MenuContext {

	/** Key and name part of each module, by module number 1..3. */
	private static final String[] MODULES = { "Configuration", "Client", "Server" };

	/** Icon file part of each icon, by icon number 1..3. */
	private static final String[] ICONS = { "Configuration", "Wizard", "Contact" };

	/** Code of the service, e.g. "PLGO"; starts its skin frame names. */
	public abstract String getServiceCode();

	/** Short lower-case name of the service. */
	public abstract String getServiceName();

	/** Path of the service's resources below the services package, e.g. "games/go". */
	public abstract String getResourcePath();

	/** Title of the service; the base of its skin keys. */
	protected abstract String getTitle();

	/** Name shown to the user. */
	public abstract String getDisplayName();

	public abstract Dimension getPreferredSize();

	/** Flag bits: 1 main, 2 supporting, 4 instanced, 16 has properties. */
	protected abstract int getMenuFlags();

	/**
	 * Name of the module: 1 configuration, 2 client, 3 server.
	 */
	public String getModuleName(int module) {
		// The module must be 1..3, else ArrayIndexOutOfBoundsException. E.g. display name "Go" and
		// module 2 give "Go Client".
		return getDisplayName() + ' ' + MODULES[module - 1];
	}

	public String getServerIdentification() {
		return getIdentification(3);
	}

	public String getServerVersion() {
		return getVersion();
	}

	public String getClientIdentification() {
		return getIdentification(2);
	}

	public String getClientVersion() {
		return getVersion();
	}

	public String getConfigurationIdentification() {
		return getIdentification(1);
	}

	public String getConfigurationVersion() {
		return getVersion();
	}

	private String getIdentification(int module) {
		// E.g. code "PLGO" and module 3 give "PLGO.Server".
		return getServiceCode() + '.' + MODULES[module - 1];
	}

	/**
	 * Version of the package of the service, as its jar tells it, else "1.0".
	 */
	private String getVersion() {
		Package p = getClass().getPackage();
		String version = null == p ? null : p.getImplementationVersion();
		// Package and implementation version are null when the class loader or manifest gives
		// none; "1.0" covers both.
		return null == version ? "1.0" : version;
	}

	/**
	 * Where the configuration is placed in its window: no margins.
	 */
	public Insets getDefaultLocation() {
		return new Insets(0, 0, 0, 0);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Part of the string keys after "IDS_": the service name in upper case.
	 */
	public String getResourcePrefix() {
		return getServiceName().toUpperCase();
	}

	public boolean hasFlag(int flag) {
		// Every bit of flag must be set: hasFlag(3) is true for 19 (16+2+1) but false for 17
		// (16+1).
		return flag == (getMenuFlags() & flag);
	}

	/**
	 * Class path folder of the service's skin files.
	 */
	public String getBasePath() {
		return "qnext/external/services/" + getResourcePath();
	}

	/**
	 * Icon 1 configuration, 2 wizard, 3 contact: the file CODE + kind + ".png" of the base path,
	 * read through the class loader of the given class; null when there is none.
	 */
	public Icon loadIcon(Class owner, int index) {
		// The index must be 1..3. The owner must have a class loader; a bootstrap class has null
		// here and throws. E.g. path "games/go", code "PLGO", index 2 read
		// qnext/external/services/games/go/PLGOWizard.png.
		URL url = owner.getClassLoader().getResource(
			getBasePath() + '/' + getServiceCode() + ICONS[index - 1] + ".png");
		return null == url ? null : new ImageIcon(url);
	}

	public String getBaseKey() {
		return getTitle();
	}

	/** Key of the server module. */
	public String getShortKey() {
		// Short, medium and long keys go to server, client and configuration, the reverse of
		// MODULES order.
		return getBaseKey() + '.' + MODULES[2];
	}

	/** Key of the client module. */
	public String getMediumKey() {
		return getBaseKey() + '.' + MODULES[1];
	}

	/** Key of the configuration module. */
	public String getLongKey() {
		return getBaseKey() + '.' + MODULES[0];
	}
}
