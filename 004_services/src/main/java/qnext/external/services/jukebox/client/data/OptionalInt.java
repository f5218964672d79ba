package qnext.external.services.jukebox.client.data;

/**
 * An int that may be absent; EMPTY is the shared absent instance.
 */
public class OptionalInt {

	public final static OptionalInt EMPTY = new OptionalInt();

	private static final int EMPTY_STATE   = 0;
	private static final int PRESENT_STATE = 1;

	private int state;
	private int value;

	/** private constructor to return empty state */
	private OptionalInt() {
		state = EMPTY_STATE;
	}

	public OptionalInt(int pvalue) {
		state = PRESENT_STATE;
		value = pvalue;
	}

	/** check for defined state */
	public boolean isPresent() {
		return state == PRESENT_STATE;
	}

	/**
	 * On an empty instance this returns 0, so check isPresent first.
	 */
	public int getValue() {
		return value;
	}

	/** check for an empty state */
	public boolean isEmpty() {
		return state == EMPTY_STATE;
	}
}
