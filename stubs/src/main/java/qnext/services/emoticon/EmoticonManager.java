package qnext.services.emoticon;

import java.util.*;

/**
 * Stand-in for the host client: the client's emoticons, in order.
 */
public class EmoticonManager
{
    private static final EmoticonManager instance = new EmoticonManager();
    private final List<Emoticon> emoticons = Arrays.asList(new Emoticon("Qnext", ":)", "smile.png", 1, false),
        new Emoticon("Qnext", ":(", "sad.png", -1, false), new Emoticon("Qnext", ";)", "wink.png", 1, true),
        new Emoticon("Qnext", ":|", "straight.png", 0, false));

    public static EmoticonManager getInstance()
    {
        return instance;
    }

    public int size()
    {
        return emoticons.size();
    }

    public Emoticon get(int index)
    {
        return emoticons.get(index);
    }

    public EmoticonMenu getEmoticonMenu()
    {
        return new EmoticonMenu(this);
    }
}
