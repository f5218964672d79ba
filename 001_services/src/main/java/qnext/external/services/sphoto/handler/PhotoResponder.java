/*
 * Sends the response for each photo request code. File downloads put the range and attachment
 * headers on the response and send with no body of their own here, raw bytes go out directly, and
 * the other codes are passed to the base responder as its own send codes.
 */
package qnext.external.services.sphoto.handler;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Response;
import qnext.external.services.common.http.HttpResponder;

final class PhotoResponder extends HttpResponder
{
	public PhotoResponder(int code, Object payload) {
		super(code, payload);
	}

	@Override
	public boolean sendResponse(HTTPConnect context, int code)
	{
		boolean result = true;
		Response response = context.response;		
		switch(code) {
		case RequestCodes.DOWNLOAD_FILE:
		case RequestCodes.DOWNLOAD_FILE_RANGE:
		case RequestCodes.SEND_ORIGINAL:
			// For these codes the payload is an Object array of a Long range and a String file
			// name; a range of 0 or more is passed to addRange, a negative one adds no range
			// header.
			Object[] os = (Object[])this.payload;
			long range = ((Long)os[0]).longValue();
			String fileName = (String)os[1];
			if(0 <= range) {
				this.addRange(response, range);
			}
			response.addHeader("Content-Disposition", "attachment; filename=" + formatFileName(fileName, context));
			result = response.send(null, "application/octet-stream", System.currentTimeMillis(), false);
			break;
		case RequestCodes.SEND_JSON:
		case RequestCodes.SEND_TILE:
		case RequestCodes.SEND_SIZE:
			// These codes map onto the base responder's own codes; the codes passed are that
			// class's codes, not these.
			result = super.sendResponse(context, SEND_DATA);
			break;
		case RequestCodes.SEND_PAGE:
			result = super.sendResponse(context, SEND_XML);
			break;
		case RequestCodes.SEND_THUMB:
			result = super.sendResponse(context, SEND_XML);
			break;
		case RequestCodes.SEND_ZIP:
			result = super.sendResponse(context, SEND_TEXT);
			break;	
		case RequestCodes.SEND_UPLOAD:
			result = super.sendResponse(context, SEND_XML);
			break;
		case RequestCodes.SEND_PHOTO:
			result = super.sendResponse(context, SEND_PART);
			break;
		case RequestCodes.SEND_PYRAMID:
			result = super.sendResponse(context, SEND_TEXT);
			break;
		case RequestCodes.SEND_DESCRIPTION:
			result = super.sendResponse(context, SEND_END);
			break;
		case RequestCodes.SEND_BYTES:
			// The payload is a byte array sent as it is.
			result = response.send((byte[])this.payload);
			break;
		case RequestCodes.SEND_CHUNKED:
			os = (Object[])this.payload;
			long size = ((Long)os[0]).longValue();
			String dispositionName = (String)os[1];
			// A negative size switches the response to chunked transfer encoding; the size is not
			// used otherwise here.
			if(size < 0) {
				response.addHeader("Transfer-Encoding", "chunked");
			}

			response.addHeader("Content-Disposition",
					"attachment; filename=" + formatFileName(dispositionName, context));
			result = response.send(null, "application/octet-stream", System.currentTimeMillis(), false);
			break;
		case RequestCodes.SEND_EMPTY:
			// Sends nothing and returns true.
			break;
		default:
			// Unknown codes go to the base class unchanged, so its own codes still work through
			// this responder.
			result = super.sendResponse(context, code);
		}
		return result;
	}
}
