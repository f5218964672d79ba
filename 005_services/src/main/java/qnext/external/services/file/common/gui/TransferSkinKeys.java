package qnext.external.services.file.common.gui;

import qnext.services.api.SkinAPI;

/**
 * Skin string and colour ids of the file client, its transfer queue and the share configurator.
 * The texts stand in the skin's string table (client_live.xml).
 */
public final class TransferSkinKeys {

    private static final String ID_PREFIX = "IDS_FSS_";

    // file table headers
    public static final String NAME_HEADER = ID_PREFIX + "HEADER_NAME";
    public static final String SIZE_HEADER = ID_PREFIX + "HEADER_SIZE";
    public static final String DATE_HEADER = ID_PREFIX + "HEADER_DATE";

    // colours of the queue rows by type of transfer
    public static final String TYPE_ONE_COLOR = "IDC_FSS_TYPE_ONE";
    public static final String TYPE_TWO_COLOR = "IDC_FSS_TYPE_TWO";
    public static final String OTHER_COLOR = "IDC_FSS_OTHER";

    // queue status line
    public static final String QUEUE_SPEED_FORMAT = ID_PREFIX + "QUEUE_SPEED_FORMAT";
    public static final String QUEUE_STATUS_FORMAT = ID_PREFIX + "QUEUE_STATUS_FORMAT";
    public static final String QUEUE_DETAIL_FORMAT = ID_PREFIX + "QUEUE_DETAIL_FORMAT";
    public static final String QUEUE_FILES = ID_PREFIX + "QUEUE_FILES";
    public static final String QUEUE_FOLDERS = ID_PREFIX + "QUEUE_FOLDERS";
    public static final String QUEUE_BYTES = ID_PREFIX + "QUEUE_BYTES";
    public static final String QUEUE_SKIPPED = ID_PREFIX + "QUEUE_SKIPPED";
    public static final String QUEUE_ERRORS = ID_PREFIX + "QUEUE_ERRORS";
    public static final String QUEUE_WARNINGS = ID_PREFIX + "QUEUE_WARNINGS";
    public static final String QUEUE_RETRIES = ID_PREFIX + "QUEUE_RETRIES";

    // explorer status lines
    public static final String LOCAL_SIZE_FORMAT = ID_PREFIX + "LOCAL_SIZE_FORMAT";
    public static final String REMOTE_SIZE_FORMAT = ID_PREFIX + "REMOTE_SIZE_FORMAT";
    public static final String LOCAL_DETAIL_FORMAT = ID_PREFIX + "LOCAL_DETAIL_FORMAT";
    public static final String REMOTE_DETAIL_FORMAT = ID_PREFIX + "REMOTE_DETAIL_FORMAT";

    // operation names
    public static final String LABEL_BROWSE = ID_PREFIX + "LABEL_BROWSE";
    public static final String LABEL_COPY = ID_PREFIX + "LABEL_COPY";
    public static final String LABEL_MOVE = ID_PREFIX + "LABEL_MOVE";
    public static final String LABEL_RENAME = ID_PREFIX + "LABEL_RENAME";
    public static final String LABEL_REPLACE = ID_PREFIX + "LABEL_REPLACE";
    public static final String LABEL_DELETE = ID_PREFIX + "LABEL_DELETE";
    public static final String LABEL_CREATE_FOLDER = ID_PREFIX + "LABEL_CREATE_FOLDER";
    public static final String LABEL_ALLOWED = ID_PREFIX + "LABEL_ALLOWED";
    public static final String LABEL_VIEW = ID_PREFIX + "LABEL_VIEW";
    public static final String DEFAULT_ITEM = ID_PREFIX + "DEFAULT_ITEM";

    // messages of the status line
    public static final String MSG_DISCONNECTED = ID_PREFIX + "MSG_DISCONNECTED";
    public static final String MSG_DONE = ID_PREFIX + "MSG_DONE";
    public static final String MSG_FAILED = ID_PREFIX + "MSG_FAILED";
    public static final String MSG_SEARCHING = ID_PREFIX + "MSG_SEARCHING";
    public static final String MSG_WAIT_RENAME = ID_PREFIX + "MSG_WAIT_RENAME";
    public static final String MSG_RENAMING = ID_PREFIX + "MSG_RENAMING";
    public static final String MSG_REMOTE_ITEM_MISSING = ID_PREFIX + "MSG_REMOTE_ITEM_MISSING";
    public static final String MSG_LOCAL_ITEM_MISSING = ID_PREFIX + "MSG_LOCAL_ITEM_MISSING";
    public static final String MSG_FOLDER_REMOVED = ID_PREFIX + "MSG_FOLDER_REMOVED";
    public static final String MSG_CANCELLED = ID_PREFIX + "MSG_CANCELLED";
    public static final String MSG_SENDING = ID_PREFIX + "MSG_SENDING";
    public static final String MSG_CLIPBOARD = ID_PREFIX + "MSG_CLIPBOARD";
    public static final String MSG_OPERATION = ID_PREFIX + "MSG_OPERATION";
    public static final String MSG_OPERATION_ITEM = ID_PREFIX + "MSG_OPERATION_ITEM";

    // share configurator
    public static final String KEY_NAME = ID_PREFIX + "CFG_COLUMN_NAME";
    public static final String KEY_DOWNLOAD = ID_PREFIX + "CFG_COLUMN_DOWNLOAD";
    public static final String KEY_UPLOAD = ID_PREFIX + "CFG_COLUMN_UPLOAD";
    public static final String KEY_OVERWRITE = ID_PREFIX + "CFG_COLUMN_OVERWRITE";
    public static final String TABLE_TOOLTIP = ID_PREFIX + "CFG_TT_TABLE";
    public static final String EMPTY_LIST_MESSAGE = ID_PREFIX + "CFG_EMPTY_LIST";

    private TransferSkinKeys() {
    }

    /** The text of the key in the skin's string table; the key when the skin has none. */
    public static String getText(SkinAPI skinApi, String key) {
        String text = (null == skinApi) ? null : skinApi.getSkin().findStringTableEntry(key, true);
        return (null == text) ? key : text;
    }
}
