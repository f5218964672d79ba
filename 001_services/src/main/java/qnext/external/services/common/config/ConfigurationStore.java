package qnext.external.services.common.config;

/**
 * Holds the configurations of a service: the server one, the one shared by client and server,
 * and the client's own (cookie) settings.
 */
public interface ConfigurationStore
{
	/**
	 * Reads the configurations from the data that the host keeps for the service.
	 */
	void init();

	/**
	 * Writes the configurations back into the data that the host keeps.
	 */
	void save();

	/**
	 * Configurations are held as plain objects; the store's parameters decide their class.
	 */
	Object getServerConfig();

	void setServerConfig(Object config);

	Object getClientServerConfig();

	void setClientServerConfig(Object config);

	Object getCookieConfig();

	void setCookieConfig(Object config);
}
