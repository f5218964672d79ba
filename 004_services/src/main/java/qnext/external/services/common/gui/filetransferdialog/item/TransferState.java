/*
 * Holds a transfer's progress percent plus an integer state code, and keeps the inherited label
 * text in step with that code. Both setState and updateState rebuild the label through
 * getStateLabel, but only setState warns on a negative code other than -101 or -102. Labels come
 * from the skin and are cached in static arrays on the first lookup with a non-null skin, so every
 * instance shares them. Codes 0 to 14 index the first array, codes -100 to -102 index the second,
 * and any other code gets the invalid-state text.
 */
package qnext.external.services.common.gui.filetransferdialog.item;

import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.common.gui.table.values.ProgressValue;
import qnext.external.services.common.network.filetransfer.FileTransferInfo;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.develop.logging.Debug.ErrorLevel;
import qnext.services.api.SkinAPI;

public class TransferState extends ProgressValue
{	
	protected int state;
	
	/**
	 * Shared by all instances and filled once, so a lookup through a different skin reuses the
	 * texts of the first skin seen.
	 */
	private static String[] stateLabels = null;
	private static String[] negativeStateLabels = null;
	
	private SkinAPI skin;
	
	/**
	 * Constructor
	 * 
	 * @param skinInstance
	 * @param percent
	 * @param state
	 */
	public TransferState(SkinAPI skinInstance, int percent, int state)
	{
		super(percent);
		skin = skinInstance;
		// The skin is assigned before this call because setState reads it to build the label; a
		// null skin gives the label "***".
		setState(state);
	}
	
	/**
	 * Constructor
	 * 
	 * @param skinInstance
	 * @param percent
	 */
	public TransferState(SkinAPI skinInstance, int percent)
	{
		this(skinInstance, percent, 0);
	}
	
	/**
	 * Copies progress and state from the other value.
	 */
	public TransferState(SkinAPI skinInstance, TransferState other)
	{
		super(other);
		skin = skinInstance;
		// Going through setState rebuilds the label from this instance's own skin instead of
		// taking the other value's text.
		setState(other.state);
	}
	
	public int getState()
	{
		return state;
	}
	
	public void setState(int newState)
	{
		state = newState;
		
		// -102 and -101 are the only valid negative states
		if (newState < 0 && newState != -102 && newState != -101)
			Debug.printMessage("Invalid received state: " + newState, ErrorLevel.WARNING, true);
		
		label = getStateLabel(skin, state);
	}
	
	public boolean isCompleted()
	{
		// 12 is the slot of the completed text in the label table.
		return state == 12;
	}
	
	@Override
	public boolean isComplete()
	{
		return isActiveState(state);
	}
	
	public boolean isPaused()
	{
		// 6 is the slot of the paused text in the label table.
		return state == 6;
	}
	
	/**
	 * True for any code FileTransferInfo reports as final, and for -102, which the negative table
	 * labels with the removed text.
	 */
	public final static boolean isActiveState(int value)
	{
		return FileTransferInfo.isFinalStatus(value) || value == -102;
	}
	
	public boolean isCancelled()
	{
		// 11 is the slot of the cancelled text in the label table.
		return state == 11;
	}
	
	public void updateState(int newProgress, int newState)
	{
		// Sets percent, state and label together with no range check or warning on the code.
		percent = newProgress;
		state = newState;
		label = getStateLabel(skin, state);
	}

	public boolean isInactive()
	{
		return isPaused() || isCompleted() || super.hasNoLabel();
	}
	
	private static String getStateLabel(SkinAPI skin, int state)
	{
		// With no skin nothing can be looked up, so the placeholder is returned and both caches
		// stay empty for a later call that has a skin.
		if (null == skin) return "***";
		
		// lazy initialization for state labels arrays
		if (stateLabels == null)
		{
			// The position is the state code: slots 4 and 5 yield a null label, and slots 8 and 9
			// yield an empty one.
			stateLabels = new String[]
			{
				SkinKeys.getString(skin, SkinKeys.STATE_0_TEXT),
				SkinKeys.getString(skin, SkinKeys.STATE_1_TEXT),
				SkinKeys.getString(skin, SkinKeys.STATE_2_TEXT),
                SkinKeys.getString(skin, SkinKeys.STATE_3_TEXT),
				null,
                null,
                SkinKeys.getString(skin, SkinKeys.PAUSED_TEXT),
				SkinKeys.getString(skin, SkinKeys.STATE_7_TEXT),
                "",
                "",
                SkinKeys.getString(skin, SkinKeys.STATE_10_TEXT),
                SkinKeys.getString(skin, SkinKeys.CANCELLED_TEXT),
                SkinKeys.getString(skin, SkinKeys.COMPLETED_TEXT),
                SkinKeys.getString(skin, SkinKeys.STATE_13_TEXT),
                SkinKeys.getString(skin, SkinKeys.STATE_14_TEXT),
			};
		}
		if (negativeStateLabels == null)
		{
			negativeStateLabels = new String[]
			{
				SkinKeys.getString(skin, SkinKeys.STATE_0_TEXT),
				SkinKeys.getString(skin, SkinKeys.ERROR_TEXT),
				SkinKeys.getString(skin, SkinKeys.REMOVED_TEXT),
			};
		}

        // For example, -101 gives -100 - (-101) = 1, the error text, and -102 gives 2, the removed
        // text. -103 gives 3, past the three entries, and 15 is past the fifteen positive slots,
        // so both fall to the invalid-state text. Codes -1 to -99 also fall there.
        if (state >= 0 &&
            state < stateLabels.length)
            return stateLabels[state];
        else
            if (state <= -100 &&
                (-100 - state) < negativeStateLabels.length)
                return negativeStateLabels[-100 - state];
        else
            return SkinKeys.getString(skin, SkinKeys.INVALID_STATE_TEXT);
	}
}
