package qnext.external.services.common.state;

/**
 * Keeps the serialized states of a zone: the client/server settings, the server settings and the
 * client cookie.
 */
public interface ConfigurationHolder
{
	/**
	 * States are passed as strings, so each one is serialized before it is set.
	 */
	public String getClientServerData();

	public void setClientServerData(String data);

	public String getServerData();

	public void setServerData(String data);

	public String getCookieData();

	public void setCookieData(String data);
}
