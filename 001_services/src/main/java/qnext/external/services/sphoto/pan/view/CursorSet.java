package qnext.external.services.sphoto.pan.view;

import java.awt.Cursor;
import java.awt.Toolkit;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.sphoto.viewer2.ViewerConstants;

/**
 * Cursors for one interaction mode, each keyed by a mouse event id.
 */
final class CursorSet
        implements ViewerConstants, Destroyable
{
    static final boolean DEBUG = false;

    /**
     * Cursors keyed by the string form of their key.
     */
    private java.util.Hashtable cursors =
            new java.util.Hashtable();
    /**
     * Integer.MIN_VALUE marks that no default key is set, so lookups have no fallback.
     */
    private int defaultKey = Integer.MIN_VALUE;
    private final String name;

    public CursorSet(String name)
    {
        this.name = name;
    }

    public void setDefaultKey(int value)
    {
        defaultKey = value;
    }

    public int getDefaultKey()
    {
        return (defaultKey);
    }

    /**
     * Stores a custom cursor under the given key; without a name,
     * the default system cursor is stored instead.
     *
     * @param caption name of the custom cursor
     */
    public void put(int mode, String caption,
                    java.awt.Image img)
    {
        Cursor c = null;
        if (null != caption)
            {
                Toolkit tk = Toolkit.getDefaultToolkit();
                java.awt.Point hotspot = new java.awt.Point();
                // The best size is queried, but the result is ignored.
                tk.getBestCursorSize(CURSOR_SIZE, CURSOR_SIZE);
                // The hotspot is fixed at (8, 8) for every custom cursor.
                hotspot.setLocation(8, 8);
                c = tk.createCustomCursor(img, hotspot, caption);
            }
        else
            {
                c = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            }
        // A second put with the same key replaces the earlier cursor.
        cursors.put(String.valueOf(mode), c);
    }

    public void remove(int mode)
    {
        cursors.remove(String.valueOf(mode));
    }

    /**
     * Returns the cursor for the given key,
     * falling back to the default key.
     */
    public Cursor get(int state)
    {
        Object obj;
        Cursor c;
        obj = cursors.get(String.valueOf(state));
        if (null == obj)
            {
                obj = cursors.get(String.valueOf((defaultKey)));
            }
        // Null when neither the key nor the default has an entry.
        c = (obj instanceof Cursor ? (Cursor) obj : null);
        return (c);
    }

    public void destroy()
    {
        cursors.clear();
        // The set cannot be used after destroy; only toString handles the cleared table.
        cursors = null;
    }

    @Override
    public String toString()
    {
        return (name + " (@" + hashCode() + ") cursors=" +
                (null != cursors ? Integer.valueOf(cursors.size()) : "-1"));
    }
}
