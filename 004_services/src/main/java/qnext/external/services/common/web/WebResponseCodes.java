package qnext.external.services.common.web;

/**
 * How a web response is written: the reasons that WebResponse.write handles.
 */
public interface WebResponseCodes
{
	/** The content is XML text. */
	int XML = 3;

	/** The content is JavaScript (JSON) text. */
	int JAVASCRIPT = 4;

	/** The content is one chunk of a stream sent in chunks. */
	int STREAM_CHUNK = 14;

	/** The stream sent in chunks ends. */
	int STREAM_END = 15;

	/** The content is the next bytes of a plain body. */
	int BODY_BYTES = 16;

	/** The plain body ends. */
	int BODY_END = 17;
}
