package qnext.external.services.common.gui.skin;

import qnext.services.api.SkinAPI;

/**
 * Keys of the common texts of the skinned tables (column names and labels) and their look-up in
 * the skin's string table, with an English default when the skin has none.
 */
public final class SkinResources {

    /**
     * Each row is {string table key, English default}; the row index is the index given to keyId.
     */
    private static final String[][] TEXTS = {
        { "IDS_COMMON_NAME", "Name" },
        { "IDS_COMMON_ACTION", "Action" },
        { "IDS_COMMON_SIZE", "Size" },
        { "IDS_COMMON_DATE", "Date" },
        { "IDS_COMMON_SPEED", "Speed" },
        { "IDS_COMMON_PROGRESS", "Progress" },
        { "IDS_COMMON_PATH", "Path" },
    };

    /** The ids come from the one key registry of SkinKeys, so that no two keys share an id. */
    public static final Integer NAME_KEY = keyId(0);
    public static final Integer ACTION_KEY = keyId(1);
    public static final Integer SIZE_KEY = keyId(2);
    public static final Integer DATE_KEY = keyId(3);
    public static final Integer SPEED_KEY = keyId(4);
    public static final Integer PROGRESS_KEY = keyId(5);
    public static final Integer LABEL_PATH = keyId(6);

    /**
     * Same order as TEXTS, so the position of a key here is its row in TEXTS.
     */
    private static final Integer[] IDS = { NAME_KEY, ACTION_KEY, SIZE_KEY, DATE_KEY, SPEED_KEY, PROGRESS_KEY, LABEL_PATH };

    private static Integer keyId(int index) {
        return SkinKeys.keyId(new String[] { TEXTS[index][0] }, 0);
    }

    private SkinResources() {
    }

    /**
     * The skin's text of the key, else its English default; the keys of SkinKeys and its
     * subclasses are looked up there.
     */
    public static String getString(SkinAPI skinApi, Integer key) {
        // A null key gives "" and never reaches a look-up; a key not in IDS goes to SkinKeys.
        int index = (null == key) ? -1 : java.util.Arrays.asList(IDS).indexOf(key);
        if (index < 0) {
            return (null == key) ? "" : SkinKeys.getString(skinApi, key);
        }
        // With no skin, or no entry in the skin, the English text is used, e.g. NAME_KEY gives
        // "Name".
        String text = (null == skinApi) ? null : skinApi.getSkin().findStringTableEntry(TEXTS[index][0], true);
        return (null == text) ? TEXTS[index][1] : text;
    }
}
