/*
 * Gives access to a connection and takes the handler for its incoming messages.
 */
package qnext.external.services.common.network;

public interface Endpoint {

	public Connection getConnection();

	public void setHandler(MessageHandler handler);

}
