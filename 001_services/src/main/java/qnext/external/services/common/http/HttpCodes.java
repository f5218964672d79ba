package qnext.external.services.common.http;

/**
 * Response codes that the base responder sends itself.
 */
public interface HttpCodes
{
	/** The payload as plain text. */
	public static final int SEND_TEXT = 0;
	/** The payload as XML text. */
	public static final int SEND_XML = 3;
	/** The payload as JavaScript (a JSONP call). */
	public static final int SEND_SCRIPT = 4;
	/** The payload bytes, typed by their content. */
	public static final int SEND_DATA = 7;
	/** Nothing found: 404. */
	public static final int NOT_FOUND = 11;
	/** Refused: 403. */
	public static final int FORBIDDEN = 12;
	/** One part of a body sent in parts. */
	public static final int SEND_PART = 14;
	/** The end of a body sent in parts. */
	public static final int SEND_END = 15;
}
