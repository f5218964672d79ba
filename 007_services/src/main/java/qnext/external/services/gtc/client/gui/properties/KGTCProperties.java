package qnext.external.services.gtc.client.gui.properties;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat preferences with their defaults: PlaySound, SoundUser, TimestampsFormat,
 * FormattedHistory, HistoryWrap, Emoticons, LogHistory and CommandSymbolMax.
 */
public class KGTCProperties implements PropertiesModel
{
    /**
     * Timestamp formats (java.text.SimpleDateFormat patterns) in the order of the dialog's combo;
     * the empty one shows no timestamp.
     */
    private static final String[] TIMESTAMP_FORMATS = { "", "HH:mm", "HH:mm:ss", "hh:mm a" };

    /**
     * Chat log modes in the order of the dialog's combo: none, one file a day, one file a session.
     */
    private static final String[] LOG_HISTORY = { "None", "Daily", "Session" };

    /**
     * Raw map holding Boolean, String or Integer values. Every access holds this object's lock
     * because HashMap is not thread-safe.
     */
    private final Map values = new HashMap();

    public KGTCProperties()
    {
        values.put("PlaySound", Boolean.TRUE);
        values.put("SoundUser", Boolean.TRUE);
        // Index 0 of each table is the default: no timestamp, no log.
        values.put("TimestampsFormat", TIMESTAMP_FORMATS[0]);
        values.put("FormattedHistory", Boolean.TRUE);
        values.put("HistoryWrap", Boolean.TRUE);
        values.put("Emoticons", Boolean.TRUE);
        values.put("LogHistory", LOG_HISTORY[0]);
        // Stored as an Integer; getInt also accepts a numeric string set later through
        // setProperty.
        values.put("CommandSymbolMax", Integer.valueOf(1024));
    }

    public static String getTimestampFormat(int index)
    {
        // An index outside 0..3 throws ArrayIndexOutOfBoundsException.
        return TIMESTAMP_FORMATS[index];
    }

    public static int getTimestampIndex(String format)
    {
        // Returns -1 for null or for a pattern that is not in the table.
        return indexOf(TIMESTAMP_FORMATS, format);
    }

    public static String getLogHistory(int index)
    {
        // An index outside 0..2 throws ArrayIndexOutOfBoundsException.
        return LOG_HISTORY[index];
    }

    public static int getLogHistoryIndex(String mode)
    {
        return indexOf(LOG_HISTORY, mode);
    }

    private static int indexOf(String[] table, String value)
    {
        for (int i = 0; i < table.length; i++)
        {
            if (table[i].equals(value))
                return i;
        }
        return -1;
    }

    /**
     * @return the previous value, or null when there was none.
     */
    public synchronized Object setProperty(String name, Object value)
    {
        return values.put(name, value);
    }

    public synchronized boolean getBoolean(String name)
    {
        Object v = values.get(name);
        // A missing name gives String.valueOf(null), which is "null", so false. The string "TRUE"
        // gives true because parseBoolean ignores case.
        return v instanceof Boolean ? ((Boolean) v).booleanValue() : Boolean.parseBoolean(String.valueOf(v));
    }

    public synchronized String getString(String name)
    {
        Object v = values.get(name);
        return null == v ? null : String.valueOf(v);
    }

    public synchronized int getInt(String name)
    {
        Object v = values.get(name);
        // Example: "42" gives 42. A missing name parses "null" and throws NumberFormatException.
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v));
    }
}
