/*
 * Maps Integer text ids to rows of TEXTS, each holding a string-table key and an English fallback,
 * and getString resolves them through the skin. Each id equals its row index, so the id values and
 * the order of TEXTS rows must change together. Implementers also get three int constants and
 * three text accessors.
 */
package qnext.external.services.common.gui.skin;

public interface SkinStrings
{
	public static final int VALUE_ONE = 0x1;
	public static final int VALUE_TWO = 0x2;
	public static final int VALUE_THREE = 0x3;

	public abstract String getPrimaryText();

	public abstract String getSecondaryText();

	public abstract String getTertiaryText();

	/** Ids of the texts of the file transfer dialog, looked up by getString **/
	public static final Integer COLUMN_NAME = Integer.valueOf(0);
	public static final Integer COLUMN_DESCRIPTION = Integer.valueOf(1);
	public static final Integer COLUMN_SIZE = Integer.valueOf(2);
	public static final Integer COLUMN_REMAINING_TIME = Integer.valueOf(3);
	public static final Integer COLUMN_SPEED = Integer.valueOf(4);
	public static final Integer COLUMN_PROGRESS = Integer.valueOf(5);
	/**
	 * These names count ids from 6 and do not equal transfer state codes; for example,
	 * STATE_7_LABEL is id 11, the row with "Resuming".
	 */
	public static final Integer STATE_0_LABEL = Integer.valueOf(6);
	public static final Integer STATE_1_LABEL = Integer.valueOf(7);
	public static final Integer STATE_2_LABEL = Integer.valueOf(8);
	public static final Integer STATE_3_LABEL = Integer.valueOf(9);
	public static final Integer STOPPED_LABEL = Integer.valueOf(10);
	public static final Integer STATE_7_LABEL = Integer.valueOf(11);
	public static final Integer STATE_10_LABEL = Integer.valueOf(12);
	public static final Integer FAILED_LABEL = Integer.valueOf(13);
	public static final Integer COMPLETED_LABEL = Integer.valueOf(14);
	public static final Integer STATE_13_LABEL = Integer.valueOf(15);
	public static final Integer STATE_14_LABEL = Integer.valueOf(16);
	/**
	 * Ids 17 and 18 are the rows for the negative state codes -101 and -102.
	 */
	public static final Integer STATE_MINUS_101_LABEL = Integer.valueOf(17);
	public static final Integer STATE_MINUS_102_LABEL = Integer.valueOf(18);
	/**
	 * 19 is the last row, so TEXTS has 20 rows and valid ids run from 0 to 19.
	 */
	public static final Integer INVALID_STATE_LABEL = Integer.valueOf(19);

	/** String table key and English default of each id **/
	public static final String[][] TEXTS = {
		{ "IDS_FILETRANSFER_COLUMN_NAME", "Name" },
		{ "IDS_FILETRANSFER_COLUMN_DESCRIPTION", "Description" },
		{ "IDS_FILETRANSFER_COLUMN_SIZE", "Size" },
		{ "IDS_FILETRANSFER_COLUMN_REMAINING_TIME", "Time left" },
		{ "IDS_FILETRANSFER_COLUMN_SPEED", "Speed" },
		{ "IDS_FILETRANSFER_COLUMN_PROGRESS", "Status" },
		{ "IDS_FILETRANSFER_STATE_0", "Waiting" },
		{ "IDS_FILETRANSFER_STATE_1", "Connecting" },
		{ "IDS_FILETRANSFER_STATE_2", "Transferring" },
		{ "IDS_FILETRANSFER_STATE_3", "Cancelled" },
		{ "IDS_FILETRANSFER_STOPPED", "Paused" },
		{ "IDS_FILETRANSFER_STATE_7", "Resuming" },
		{ "IDS_FILETRANSFER_STATE_10", "Refused" },
		{ "IDS_FILETRANSFER_FAILED", "Failed" },
		{ "IDS_FILETRANSFER_COMPLETED", "Completed" },
		{ "IDS_FILETRANSFER_STATE_13", "Queued" },
		{ "IDS_FILETRANSFER_STATE_14", "Preparing" },
		{ "IDS_FILETRANSFER_STATE_MINUS_101", "Error" },
		{ "IDS_FILETRANSFER_STATE_MINUS_102", "Removed" },
		{ "IDS_FILETRANSFER_INVALID_STATE", "Unknown" },
	};

	/**
	 * The skin's text of the id, else its English default; "" for an unknown id.
	 */
	public static String getString(qnext.services.api.SkinAPI skinApi, Integer id)
	{
		// A null id becomes -1, which the range check below turns into "".
		int index = (null == id) ? -1 : id.intValue();
		// For example, an id of 20 or -1 returns "" without touching the skin.
		if (index < 0 || index >= TEXTS.length) {
			return "";
		}
		// A null skinApi skips the lookup, so only the English default is used.
		String text = (null == skinApi) ? null : skinApi.getSkin().findStringTableEntry(TEXTS[index][0], true);
		// A missing entry falls back to the default, so id 10 with no table entry gives "Paused".
		return (null == text) ? TEXTS[index][1] : text;
	}
}
