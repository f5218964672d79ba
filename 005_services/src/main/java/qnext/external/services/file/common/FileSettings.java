/*
 * Keeps settings values under Integer keys in an in-memory Hashtable and writes the whole table
 * out through TableUtil.save when flush is called. Values are read and written only through put
 * and get, and nothing is persisted until flush runs.
 */
package qnext.external.services.file.common;

import java.util.Hashtable;

import qnext.external.services.file.common.api.SettingsStore;
import qnext.external.services.lib.external.util.lifecycle.ListStateListener;
import qnext.external.services.lib.external.util.table.TableUtil;

public class FileSettings implements SettingsStore, ListStateListener {

    /**
     * Keys are matched with equals, so any Integer with the same value, such as
     * Integer.valueOf(0), finds the same entry as KEY_PANEL.
     */
    public static final Integer KEY_PANEL = new Integer(0);
    public static final Integer KEY_CREATOR = new Integer(1);
    public static final Integer KEY_SKIN = new Integer(2);
    public static final Integer KEY_4 = new Integer(4);

    public static final Integer KEY_10 = new Integer(10);
    public static final Integer KEY_11 = new Integer(11);
    public static final Integer KEY_12 = new Integer(12);
    public static final Integer KEY_13 = new Integer(13);
    public static final Integer KEY_14 = new Integer(14);
    public static final Integer KEY_15 = new Integer(15);
    public static final Integer KEY_16 = new Integer(16);

    protected Hashtable table;

    public FileSettings() {
        table = new Hashtable();
    }

    /**
     * Replaces any earlier value for id; Hashtable throws NullPointerException for a null id or
     * null data.
     */
    public void put(Integer id, Object data) {
        table.put(id, data);
    }

    public Object get(Integer id) {
        return table.get(id);
    }

    /**
     * Saves every entry put so far in one call.
     */
    public void flush() {
        TableUtil.save(table);
    }
}
