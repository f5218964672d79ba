package qnext.external.services.gtc.client.gui;

/**
 * A part of the chat window that follows chat events.
 */
public interface GtcPanelListener
{
	/**
	 * ChatEvent subtypes include UserEvent and UserStatusEvent; check the type before casting.
	 */
	void onEvent(ChatEvent event);

	void destroy();
}
