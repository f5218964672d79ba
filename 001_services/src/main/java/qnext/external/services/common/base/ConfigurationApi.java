package qnext.external.services.common.base;

/**
 * The configuration data that the host keeps for a service: the client data, the server data
 * and the data of older versions.
 */
public interface ConfigurationApi
{
	String getConfigurationData();

	void setConfigurationData(String data);

	String getServerConfigData();

	void setServerConfigData(String data);

	String getLegacyData();

	void setLegacyData(String data);
}
