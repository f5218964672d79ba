package qnext.external.services.common.gui.skin;

import qnext.services.api.SkinAPI;

/**
 * Keys of the common texts of the skinned tables (column names and labels) and their look-up in
 * the skin's string table, with an English default when the skin has none.
 */
public final class SkinResources {

    public static final Integer NAME_KEY = Integer.valueOf(1);
    public static final Integer ACTION_KEY = Integer.valueOf(2);
    public static final Integer SIZE_KEY = Integer.valueOf(3);
    public static final Integer DATE_KEY = Integer.valueOf(4);
    public static final Integer SPEED_KEY = Integer.valueOf(5);
    public static final Integer PROGRESS_KEY = Integer.valueOf(6);
    public static final Integer LABEL_PATH = Integer.valueOf(7);

    private static final String[][] TEXTS = {
        { "IDS_COMMON_NAME", "Name" },
        { "IDS_COMMON_ACTION", "Action" },
        { "IDS_COMMON_SIZE", "Size" },
        { "IDS_COMMON_DATE", "Date" },
        { "IDS_COMMON_SPEED", "Speed" },
        { "IDS_COMMON_PROGRESS", "Progress" },
        { "IDS_COMMON_PATH", "Path" },
    };

    private SkinResources() {
    }

    /** The skin's text of the key, else its English default; "" for an unknown key. */
    public static String getString(SkinAPI skinApi, Integer key) {
        int index = (null == key) ? -1 : key.intValue() - 1;
        if (index < 0 || index >= TEXTS.length) {
            return "";
        }
        String text = (null == skinApi) ? null : skinApi.getSkin().findStringTableEntry(TEXTS[index][0], true);
        return (null == text) ? TEXTS[index][1] : text;
    }
}
