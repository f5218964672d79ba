package qnext.external.services.irc.core;

import java.util.Map;

import javax.swing.Icon;

/**
 * The emoticons the chat shows, by tag.
 */
public interface EmoticonSource {

    Icon iconFor(String tag);

    Map getIcons();
}
