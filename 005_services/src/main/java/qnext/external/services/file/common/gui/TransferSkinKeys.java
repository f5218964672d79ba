package qnext.external.services.file.common.gui;

import qnext.external.services.common.gui.skin.SkinKeys;

/**
 * Skin string ids of the file client, its transfer queue and the share configurator (their texts
 * stand in the skin's string table, client_live.xml), and the skin colours of the queue rows.
 */
public final class TransferSkinKeys extends SkinKeys {

    /**
     * Colour keys below use their own IDC_ prefix and are not part of this table.
     */
    private static final String ID_PREFIX = "IDS_FSS_";

    /**
     * The order is the contract: each constant below picks its key by index. Append new keys at
     * the end and give them the next index. Inserting or removing one shifts every later index.
     * This array must stay declared above the constants, because static fields initialise in text
     * order.
     */
    private static final String[] KEYS = {
        ID_PREFIX + "HEADER_NAME",
        ID_PREFIX + "HEADER_SIZE",
        ID_PREFIX + "HEADER_DATE",
        ID_PREFIX + "QUEUE_SPEED_FORMAT",
        ID_PREFIX + "QUEUE_STATUS_FORMAT",
        ID_PREFIX + "QUEUE_DETAIL_FORMAT",
        ID_PREFIX + "QUEUE_FILES",
        ID_PREFIX + "QUEUE_FOLDERS",
        ID_PREFIX + "QUEUE_BYTES",
        ID_PREFIX + "QUEUE_SKIPPED",
        ID_PREFIX + "QUEUE_ERRORS",
        ID_PREFIX + "QUEUE_WARNINGS",
        ID_PREFIX + "QUEUE_RETRIES",
        ID_PREFIX + "LOCAL_SIZE_FORMAT",
        ID_PREFIX + "REMOTE_SIZE_FORMAT",
        ID_PREFIX + "LOCAL_DETAIL_FORMAT",
        ID_PREFIX + "REMOTE_DETAIL_FORMAT",
        ID_PREFIX + "LABEL_BROWSE",
        ID_PREFIX + "LABEL_COPY",
        ID_PREFIX + "LABEL_MOVE",
        ID_PREFIX + "LABEL_RENAME",
        ID_PREFIX + "LABEL_REPLACE",
        ID_PREFIX + "LABEL_DELETE",
        ID_PREFIX + "LABEL_CREATE_FOLDER",
        ID_PREFIX + "LABEL_ALLOWED",
        ID_PREFIX + "LABEL_VIEW",
        ID_PREFIX + "DEFAULT_ITEM",
        ID_PREFIX + "MSG_DISCONNECTED",
        ID_PREFIX + "MSG_DONE",
        ID_PREFIX + "MSG_FAILED",
        ID_PREFIX + "MSG_SEARCHING",
        ID_PREFIX + "MSG_WAIT_RENAME",
        ID_PREFIX + "MSG_RENAMING",
        ID_PREFIX + "MSG_REMOTE_ITEM_MISSING",
        ID_PREFIX + "MSG_LOCAL_ITEM_MISSING",
        ID_PREFIX + "MSG_FOLDER_REMOVED",
        ID_PREFIX + "MSG_CANCELLED",
        ID_PREFIX + "MSG_SENDING",
        ID_PREFIX + "MSG_CLIPBOARD",
        ID_PREFIX + "MSG_OPERATION",
        ID_PREFIX + "MSG_OPERATION_ITEM",
        ID_PREFIX + "CFG_COLUMN_NAME",
        ID_PREFIX + "CFG_COLUMN_DOWNLOAD",
        ID_PREFIX + "CFG_COLUMN_UPLOAD",
        ID_PREFIX + "CFG_COLUMN_OVERWRITE",
        ID_PREFIX + "CFG_TT_TABLE",
        ID_PREFIX + "CFG_EMPTY_LIST"
    };

    /**
     * keyId(KEYS, i) gives the id of KEYS[i]; here index 0 is "IDS_FSS_HEADER_NAME".
     */
    public static final Integer NAME_HEADER = keyId(KEYS, 0);
    public static final Integer SIZE_HEADER = keyId(KEYS, 1);
    public static final Integer DATE_HEADER = keyId(KEYS, 2);
    public static final Integer QUEUE_SPEED_FORMAT = keyId(KEYS, 3);
    public static final Integer QUEUE_STATUS_FORMAT = keyId(KEYS, 4);
    public static final Integer QUEUE_DETAIL_FORMAT = keyId(KEYS, 5);
    public static final Integer QUEUE_FILES = keyId(KEYS, 6);
    public static final Integer QUEUE_FOLDERS = keyId(KEYS, 7);
    public static final Integer QUEUE_BYTES = keyId(KEYS, 8);
    public static final Integer QUEUE_SKIPPED = keyId(KEYS, 9);
    public static final Integer QUEUE_ERRORS = keyId(KEYS, 10);
    public static final Integer QUEUE_WARNINGS = keyId(KEYS, 11);
    public static final Integer QUEUE_RETRIES = keyId(KEYS, 12);
    public static final Integer LOCAL_SIZE_FORMAT = keyId(KEYS, 13);
    public static final Integer REMOTE_SIZE_FORMAT = keyId(KEYS, 14);
    public static final Integer LOCAL_DETAIL_FORMAT = keyId(KEYS, 15);
    public static final Integer REMOTE_DETAIL_FORMAT = keyId(KEYS, 16);
    public static final Integer LABEL_BROWSE = keyId(KEYS, 17);
    public static final Integer LABEL_COPY = keyId(KEYS, 18);
    public static final Integer LABEL_MOVE = keyId(KEYS, 19);
    public static final Integer LABEL_RENAME = keyId(KEYS, 20);
    public static final Integer LABEL_REPLACE = keyId(KEYS, 21);
    public static final Integer LABEL_DELETE = keyId(KEYS, 22);
    public static final Integer LABEL_CREATE_FOLDER = keyId(KEYS, 23);
    public static final Integer LABEL_ALLOWED = keyId(KEYS, 24);
    public static final Integer LABEL_VIEW = keyId(KEYS, 25);
    public static final Integer DEFAULT_ITEM = keyId(KEYS, 26);
    public static final Integer MSG_DISCONNECTED = keyId(KEYS, 27);
    public static final Integer MSG_DONE = keyId(KEYS, 28);
    public static final Integer MSG_FAILED = keyId(KEYS, 29);
    public static final Integer MSG_SEARCHING = keyId(KEYS, 30);
    public static final Integer MSG_WAIT_RENAME = keyId(KEYS, 31);
    public static final Integer MSG_RENAMING = keyId(KEYS, 32);
    public static final Integer MSG_REMOTE_ITEM_MISSING = keyId(KEYS, 33);
    public static final Integer MSG_LOCAL_ITEM_MISSING = keyId(KEYS, 34);
    public static final Integer MSG_FOLDER_REMOVED = keyId(KEYS, 35);
    public static final Integer MSG_CANCELLED = keyId(KEYS, 36);
    public static final Integer MSG_SENDING = keyId(KEYS, 37);
    public static final Integer MSG_CLIPBOARD = keyId(KEYS, 38);
    public static final Integer MSG_OPERATION = keyId(KEYS, 39);
    public static final Integer MSG_OPERATION_ITEM = keyId(KEYS, 40);
    /**
     * From here the constant names differ from their keys. KEY_NAME through KEY_OVERWRITE are the
     * CFG_COLUMN_ keys 41 to 44, TABLE_TOOLTIP is CFG_TT_TABLE, and EMPTY_LIST_MESSAGE is
     * CFG_EMPTY_LIST.
     */
    public static final Integer KEY_NAME = keyId(KEYS, 41);
    public static final Integer KEY_DOWNLOAD = keyId(KEYS, 42);
    public static final Integer KEY_UPLOAD = keyId(KEYS, 43);
    public static final Integer KEY_OVERWRITE = keyId(KEYS, 44);
    public static final Integer TABLE_TOOLTIP = keyId(KEYS, 45);
    public static final Integer EMPTY_LIST_MESSAGE = keyId(KEYS, 46);

    // colours of the queue rows by type of transfer
    public static final String TYPE_ONE_COLOR = "IDC_FSS_TYPE_ONE";
    /**
     * Colours are plain string keys looked up by name, not numbered ids.
     */
    public static final String TYPE_TWO_COLOR = "IDC_FSS_TYPE_TWO";
    public static final String OTHER_COLOR = "IDC_FSS_OTHER";

    /**
     * Holds constants only.
     */
    private TransferSkinKeys() {
    }
}
