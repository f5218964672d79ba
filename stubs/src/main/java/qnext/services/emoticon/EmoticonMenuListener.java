package qnext.services.emoticon;

/**
 * Stand-in for the host client: told which emoticon the user picked from the menu, and when the
 * menu closes.
 */
public interface EmoticonMenuListener
{
    void emoticonSelected(Emoticon emoticon);

    void closeMenu();
}
