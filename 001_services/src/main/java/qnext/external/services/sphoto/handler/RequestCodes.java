/*
 * Request codes the photo handler gives PhotoResponder. PhotoResponder tests these values before
 * falling back to the inherited HttpCodes, so an inherited code equal to one of them would be
 * handled as the photo code.
 */
package qnext.external.services.sphoto.handler;

import qnext.external.services.common.http.HttpCodes;

interface RequestCodes extends HttpCodes
{
	public static final int DOWNLOAD_FILE = 100;
	public static final int DOWNLOAD_FILE_RANGE = 101;
	public static final int SEND_JSON = 102;
	public static final int SEND_TILE = 105;
	public static final int SEND_PAGE = 106;
	public static final int SEND_SIZE = 108;

	public static final int SEND_ORIGINAL = 110;
	public static final int SEND_BYTES = 111;
	public static final int SEND_EMPTY  = 112;
	public static final int SEND_CHUNKED = 113;
	public static final int SEND_PHOTO = 114;
	public static final int SEND_DESCRIPTION = 115;
	public static final int SEND_PYRAMID = 116;

	public static final int SEND_THUMB = 120;
	public static final int SEND_ZIP = 130;

	public static final int SEND_UPLOAD = 131;

}
