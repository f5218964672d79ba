/*
 * Base for search responses that pairs a request id with a result code; any code above zero counts
 * as success, so among the constants only CODE_SUCCESS does.
 */
package qnext.external.services.common.network.search;

public abstract class Result {

	public static final int CODE_ERROR = -2;

	public static final int CODE_FAILED = -1;

	public static final int CODE_NONE = 0;

	public static final int CODE_SUCCESS = 1;

	private final long uid;

	private final int result;

	/**
	 * @param responseId
	 * @param resultCode
	 */
	Result(final long responseId, final int resultCode) {
		this.uid = responseId;
		this.result = resultCode;
	}

	/**
	 * Default success response
	 * 
	 * @param responseId
	 */
	Result(final long responseId) {
		this(responseId, CODE_SUCCESS);
	}

	public final boolean isSuccess() {
		// Example: CODE_NONE (0) and both negative codes report false.
		return result > 0;
	}

	/**
	 * @return the result
	 */
	public int getResult() {
		return result;
	}

	/**
	 * @return the uid
	 */
	public long getUid() {
		return uid;
	}

	@Override
	public String toString() {
		return "uidRequest=" + uid + ", result=" + result;
	}
}
