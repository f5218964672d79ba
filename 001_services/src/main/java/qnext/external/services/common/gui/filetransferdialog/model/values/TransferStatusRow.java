package qnext.external.services.common.gui.filetransferdialog.model.values;

import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.common.gui.table.model.values.TableValue;
import qnext.external.services.common.network.filetransfer.FileTransferInfo;
import qnext.external.services.develop.log.ErrorLog;
import qnext.services.api.SkinAPI;

/**
 * Table row for transfer status
 */
public class TransferStatusRow extends TableValue {
	/**
	 * File transfer state
	 */
	protected int state;
	/**
	 * Both label tables are built once, from the first non-null skin passed to getStateLabel, and
	 * are shared by every row afterwards.
	 */
	private static String[] stateLabels;
	private static String[] errorLabels;

	/**
	 * May be null, in which case every label of this row is "***".
	 */
	private SkinAPI skin;

	/**
	 * Constructor
	 * 
	 * @param skin
	 *            Skin for retrieving the string labels for the status values
	 * @param order
	 *            Value used to sort the row
	 * @param state
	 *            Initial status value
	 */
	public TransferStatusRow(SkinAPI skin, int order, int state) {
		super(order);
		this.skin = skin;
		// Goes through setState so an unexpected negative state is logged and the label is built
		// at construction.
		setState(state);
	}

	/**
	 * Constructor
	 * 
	 * @param skin
	 *            Skin for retrieving the string labels for the status values
	 * @param order
	 *            Value used to sort the row
	 */
	public TransferStatusRow(SkinAPI skin, int order) {
		this(skin, order, 0);
	}

	/**
	 * Copy constructor
	 * 
	 * @param skin
	 *            Skin for retrieving the string labels for the status values
	 * @param row
	 *            Source row for copying
	 */
	public TransferStatusRow(SkinAPI skin, TransferStatusRow row) {
		super(row);
		this.skin = skin;
		// The state is copied, but the label is rebuilt from the given skin rather than taken from
		// the source row.
		setState(row.state);
	}

	/**
	 * Returns the state
	 * 
	 * @return The state
	 */
	public int getState() {
		return state;
	}

	/**
	 * Sets the state
	 * 
	 * @param newState
	 *            New state value
	 */
	public void setState(int newState) {
		state = newState;
		// Negative states other than -101 and -102 are not expected
		if (state < 0 && state != -102
				&& state != -101) {
			ErrorLog.log("Invalid received state: " + state,
					ErrorLog.ErrorLevel.ERROR, true);
		}

		// The label is still set after logging, so an out-of-range state shows the invalid-state
		// label instead of failing.
		label = getStateLabel(skin, state);
	}

	/**
	 * Returns whether the transfer has completed
	 * 
	 * @return <CODE>true</CODE> - for completed/<CODE>false</CODE> -
	 *         otherwise
	 */
	public boolean isCompleted() {
		return state == 12;
	}

	/**
	 * Returns whether the transfer is active
	 * 
	 * @return <CODE>true</CODE> - for active/<CODE>false</CODE> - otherwise
	 */
	@Override
	public boolean isActive() {
		return isActiveState(state);
	}

	/**
	 * Returns whether the transfer has been stopped
	 * 
	 * @return <CODE>true</CODE> - for stopped/<CODE>false</CODE> -
	 *         otherwise
	 */
	public boolean isStopped() {
		return state == 6;
	}

	/**
	 * Returns <CODE>true</CODE> if the transfer state indicates that the
	 * transfer is active
	 * 
	 * @param transferState
	 *            File transfer state
	 * 
	 * @return <CODE>true</CODE> if the transfer is still active
	 *         <CODE>false</CODE> otherwise
	 */
	public final static boolean isActiveState(int transferState) {
		// A final status and -102 end the transfer; every other state counts as active.
		return false == (FileTransferInfo.isFinalStatus(transferState)
				|| transferState == -102);
	}

	/**
	 * Returns <CODE>true</CODE> if the transfer has failed
	 * 
	 * @return <B>true</B> if failed else <B>false</B>
	 */
	public boolean isFailed() {
		return state == 11;
	}

	/**
	 * Update the row using the given parameters Will reset the label used to
	 * represent this row
	 * 
	 * @param newOrder
	 *            Order for sorting
	 * @param newState
	 *            State command
	 */
	public void update(int newOrder, int newState) {
		order = newOrder;
		// Unlike setState, this skips the negative-state check, so unexpected values are not
		// logged.
		state = newState;
		label = getStateLabel(skin, newState);
	}

	/**
	 * Returns whether transfer progress has hit a terminal state
	 * 
	 * @return <CODE>true</CODE> - for terminal /<CODE>false</CODE> -
	 *         otherwise
	 */
	public boolean isTerminal() {
		return isStopped() || isCompleted() || super.isFinished();
	}

	/**
	 * Maps 0..14 through stateLabels and -100..-102 through errorLabels; anything else gets the
	 * invalid-state label. Entries 4 and 5 are null and 8 and 9 are empty, so those states show no
	 * text.
	 */
	private static String getStateLabel(SkinAPI skin, int stateCommand) {
		if (null == skin) {
			return "***";
		}

		if (null == stateLabels) {
			stateLabels = new String[] {
					// stateCommand = 0
					SkinStrings.getString(skin, SkinStrings.STATE_0_LABEL),
					// stateCommand = 1
					SkinStrings.getString(skin, SkinStrings.STATE_1_LABEL),
					// stateCommand = 2
					SkinStrings.getString(skin, SkinStrings.STATE_2_LABEL),
					// stateCommand = 3
					SkinStrings.getString(skin, SkinStrings.STATE_3_LABEL),
					// stateCommand = 4
					null,
					// stateCommand = 5
					null,
					// stateCommand = 6
					SkinStrings.getString(skin, SkinStrings.STOPPED_LABEL),
					// stateCommand = 7
					SkinStrings.getString(skin, SkinStrings.STATE_7_LABEL),
					// stateCommand = 8
					"",
					// stateCommand = 9
					"",
					// stateCommand = 10
					SkinStrings.getString(skin, SkinStrings.STATE_10_LABEL),
					// stateCommand = 11
					SkinStrings.getString(skin, SkinStrings.FAILED_LABEL),
					// stateCommand = 12
					SkinStrings.getString(skin, SkinStrings.COMPLETED_LABEL),
					// stateCommand = 13
					SkinStrings.getString(skin, SkinStrings.STATE_13_LABEL),
					// stateCommand = 14
					SkinStrings.getString(skin, SkinStrings.STATE_14_LABEL) };
		}

		if (null == errorLabels) {
			errorLabels = new String[] {
					// stateCommand = -100
					SkinStrings.getString(skin, SkinStrings.STATE_0_LABEL),
					// stateCommand = -101
					SkinStrings.getString(skin, SkinStrings.STATE_MINUS_101_LABEL),
					// stateCommand = -102
					SkinStrings.getString(skin, SkinStrings.STATE_MINUS_102_LABEL) };
		}

		if (stateCommand >= 0 && stateCommand < stateLabels.length) {
			return stateLabels[stateCommand];
		} else if (stateCommand <= -100
				&& (-100 - stateCommand) < errorLabels.length) {
			// Negative states are mapped by offset from -100, e.g. -101 gives index 1 and -102
			// gives index 2.
			return errorLabels[-100 - stateCommand];
		} else {
			return SkinStrings.getString(skin, SkinStrings.INVALID_STATE_LABEL);
		}
	}
}
