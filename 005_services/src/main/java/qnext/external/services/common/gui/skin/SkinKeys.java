package qnext.external.services.common.gui.skin;

import com.qnext.skin.Skin;

import java.util.Hashtable;
import java.util.Map;

import qnext.services.api.SkinAPI;

/**
 * Table of the skin's string keys: each key gets an integer id, and texts are looked up by id in
 * the skin's string table.
 */
public class SkinKeys {

    /** Whether loading the keys is logged. */
    protected static final boolean debugEnabled = false;

    /** String keys by id. */
    protected static final Map resources = new Hashtable();

    /** Keys of the texts of the states of a file transfer. */
    private static final String[] TRANSFER_KEYS = {
        "Service.Transfer.State0", "Service.Transfer.State1", "Service.Transfer.State2",
        "Service.Transfer.State3", "Service.Transfer.State7", "Service.Transfer.State10",
        "Service.Transfer.State13", "Service.Transfer.State14", "Service.Transfer.Paused",
        "Service.Transfer.Cancelled", "Service.Transfer.Completed", "Service.Transfer.Error",
        "Service.Transfer.Removed", "Service.Transfer.InvalidState"
    };

    /**
     * Ids follow the order of these initializers: STATE_0_TEXT is 1, INVALID_STATE_TEXT 14,
     * CONNECTING 15, up to FOLDER_CHOOSER_TITLE 19. Reordering them changes every id.
     */
    public static final Integer STATE_0_TEXT = keyId(TRANSFER_KEYS, 0);
    public static final Integer STATE_1_TEXT = keyId(TRANSFER_KEYS, 1);
    public static final Integer STATE_2_TEXT = keyId(TRANSFER_KEYS, 2);
    public static final Integer STATE_3_TEXT = keyId(TRANSFER_KEYS, 3);
    public static final Integer STATE_7_TEXT = keyId(TRANSFER_KEYS, 4);
    public static final Integer STATE_10_TEXT = keyId(TRANSFER_KEYS, 5);
    public static final Integer STATE_13_TEXT = keyId(TRANSFER_KEYS, 6);
    public static final Integer STATE_14_TEXT = keyId(TRANSFER_KEYS, 7);
    public static final Integer PAUSED_TEXT = keyId(TRANSFER_KEYS, 8);
    public static final Integer CANCELLED_TEXT = keyId(TRANSFER_KEYS, 9);
    public static final Integer COMPLETED_TEXT = keyId(TRANSFER_KEYS, 10);
    public static final Integer ERROR_TEXT = keyId(TRANSFER_KEYS, 11);
    public static final Integer REMOVED_TEXT = keyId(TRANSFER_KEYS, 12);
    public static final Integer INVALID_STATE_TEXT = keyId(TRANSFER_KEYS, 13);

    /** Keys of the texts of a connection to a contact. */
    private static final String[] CONNECTION_KEYS = {
        "Service.Status.Connecting", "Service.Status.AccessDenied"
    };

    /** "Connecting to {0}". */
    public static final Integer CONNECTING = keyId(CONNECTION_KEYS, 0);
    public static final Integer ACCESS_DENIED = keyId(CONNECTION_KEYS, 1);

    /** Keys of the column titles of a key and value table. */
    private static final String[] TABLE_KEYS = {
        "Service.Table.Key", "Service.Table.Value"
    };

    public static final Integer KEY_COLUMN_TITLE = keyId(TABLE_KEYS, 0);
    public static final Integer VALUE_COLUMN_TITLE = keyId(TABLE_KEYS, 1);

    /** Key of the title of the folder chooser of a download. */
    private static final String[] CHOOSER_KEYS = {
        "Service.FolderChooser.Title"
    };

    public static final Integer FOLDER_CHOOSER_TITLE = keyId(CHOOSER_KEYS, 0);

    /**
     * Gives the key at the index its id.
     *
     * @return the id of the key
     */
    protected static synchronized Integer keyId(String[] keys, int index) {
        // Ids start at 1 and stay unique because entries are never removed. The lock keeps two
        // classes loading keys at once from taking the same id.
        Integer id = Integer.valueOf(resources.size() + 1);
        resources.put(id, keys[index]);
        return id;
    }

    /** Text of the id in the skin's string table; the key when the table lacks it. */
    public static String getString(Skin skin, Integer id) {
        // A null id throws, as Hashtable takes no null keys.
        String key = (String) resources.get(id);
        if (null == key) {
            // An unknown id comes back as its number, such as "42".
            return String.valueOf(id);
        }
        String text = (null == skin) ? null : skin.findStringTableEntry(key);
        // A key missing from the string table is shown as the key itself.
        return (null == text) ? key : text;
    }

    public static String getString(SkinAPI skinApi, Integer id) {
        // A null skin API yields the key rather than its text.
        return getString((null == skinApi) ? null : skinApi.getSkin(), id);
    }
}
