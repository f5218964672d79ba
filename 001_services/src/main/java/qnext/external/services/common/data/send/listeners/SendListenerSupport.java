package qnext.external.services.common.data.send.listeners;

/**
 * Something that send listeners can be added to.
 */
public interface SendListenerSupport
{
	void addSendListener(SendListener listener);
}
