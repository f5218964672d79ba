/*
 * Gives the photo handler typed access to one HTTP request: query parameters by name, with some
 * values taken from the request path when a parameter is absent. Text parameters are returned as
 * given, numeric ones are parsed, and flags become booleans. getTile reads a tile position from
 * the L, X and Y parameters or, failing those, from the part of the path after the photo path
 * pattern, and logs a warning for values marked -1.
 */
package qnext.external.services.sphoto.handler;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.http.HttpRequest;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.image.Picture;

final class PhotoRequest extends HttpRequest
{
	/**
	 * Parameter names exactly as they appear in the request.
	 */
	private static final String IMAGE_PARAM = "image";
	private static final String NAME_PARAM = "name";
	private static final String PHOTO_PARAM = "photo";
	private static final String PHOTO_ID_PARAM = "photoId";
	private static final String PAGE_PARAM = "page";
	private static final String DOWNLOAD_PARAM = "download";
	private static final String ORIGINALS_PARAM = "originals";
	private static final String ZIP_PARAM = "zip";
	private static final String UPLOAD_PARAM = "upload";
	private static final String UPLOAD_FILE_PARAM = "uploadfile";
	private static final String UPLOAD_VALIDATE_PARAM = "uploadvalidate";
	private static final String SIZE_X_PARAM = "sizeX";
	private static final String SIZE_Y_PARAM = "sizeY";
	private static final String PYRAMID_PARAM = "pyramid";
	private static final String DESCRIPTION_PARAM = "description";
	private static final String ASPECT_RATIO_PARAM = "requireAspectRatio";
	private static final String INIT_PARAM = "init";

	public PhotoRequest(HTTPConnect context)
	{
		super(context);
	}

	public String getImage()
	{
		return this.getParam(IMAGE_PARAM);
	}

	public String getName()
	{
		String name = this.getParam(NAME_PARAM);
		if(null == name)
		{
			return null;
		}
		try
		{
			// Reinterprets the parameter, which was read as ISO-8859-1, as UTF-8 bytes.
			byte[] data = name.getBytes("ISO-8859-1");
			name = new String(data, "utf-8");
		}
		catch(UnsupportedEncodingException uee)
		{
			ErrorLog.log(uee);
		}
		return name;
	}

	public String getInit()
	{
		return this.getParam(INIT_PARAM);
	}

	public String getPhoto()
	{
		return this.getParam(PHOTO_PARAM);
	}

	public String getPhotoId()
	{
		String result = this.getParam(PHOTO_ID_PARAM);
		if(null == result)
		{
			// Fall back to the id embedded in the request path.
			String path = this.getPath();
			Matcher m = PhotoHandler.PHOTO_PATH_PATTERN.matcher(path);
			if(m.find())
			{
				// Takes the 18 characters that follow the first character of the match, for
				// example a match at index 5 gives path.substring(6, 24); the path must be long
				// enough for that.
				int start = m.start();
				result = path.substring(start + 1, start + 19);
			}
		}
		return result;
	}

	/**
	 * Returns the raw parameter value, with no fallback to the path.
	 */
	public String getPhotoIdParam() {
		return this.getParamValue(PHOTO_ID_PARAM);
	}

	public static final String JSON_PATH = "/json/";	
	/**
	 * A request counts as JSON when "/json/" occurs anywhere in its path.
	 */
	public static final Pattern JSON_PATTERN = Pattern.compile(JSON_PATH);
	public boolean isJsonRequest()
	{
		String path = this.getPath();
		return JSON_PATTERN.matcher(path).find();
	}

	public boolean isRequireAspectRatio()
	{
		String b = this.getParam(ASPECT_RATIO_PARAM);
		boolean result = false;
		// Only the exact, case-sensitive text "true" counts, unlike isOriginals, which ignores
		// case.
		if(null != b && b.equals("true"))
		{
			result = true;
		}
		return result;
	}

	public String getPyramid()
	{
		return this.getParam(PYRAMID_PARAM);
	}

	/**
	 * Returns the description parameter.
	 */
	public String getFalseValue()
	{
		return this.getParam(DESCRIPTION_PARAM);
	}

	public String getDownload()
	{
		return this.getParam(DOWNLOAD_PARAM);
	}

	public String getZip() {
		return this.getParam(ZIP_PARAM);
	}

	/**
	 * An IllegalStateException from getBooleanParam gives false quietly, while a
	 * NumberFormatException is logged as a warning and also gives false.
	 */
	public boolean isUpload()
	{
		try
		{
			return this.getBooleanParam(UPLOAD_PARAM);
		}
		catch(IllegalStateException e)
		{
			return false;
		}
		catch(NumberFormatException e)
		{
			ErrorLog.log(e, ErrorLog.ErrorLevel.WARNING);
			return false;
		}
	}

	public String getUploadValidate()
	{
		return this.getParam(UPLOAD_VALIDATE_PARAM);
	}

	public Object getUploadFile()
	{
		return this.getParamValue(UPLOAD_FILE_PARAM);
	}

	/**
	 * An absent parameter gives null; a non-numeric value throws NumberFormatException to the
	 * caller.
	 */
	public Integer getSizeX()
	{
		String s = this.getParam(SIZE_X_PARAM);
		if(null == s)
		{
			return null;
		}
		return new Integer(s);
	}

	public Integer getSizeY()
	{
		String s = this.getParam(SIZE_Y_PARAM);
		if(null == s)
		{
			return null;
		}
		return new Integer(s);
	}

	public boolean isReduced()
	{
		String path = this.getPath();
		return path.toLowerCase().endsWith("reduced.jpg");
	}

	public boolean isOriginals()
	{
		String o = this.getParam(ORIGINALS_PARAM);
		if(null != o && o.equalsIgnoreCase("true"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Page 0 is treated as page 1 and other values are kept, so "0" gives 1 and "3" gives 3.
	 */
	public Integer getPage()
	{
		String page = this.getParam(PAGE_PARAM);
		if(null != page)
		{
			int result = Integer.parseInt(page);
			if(0 == result)
			{
				result = 1;
			}
			return new Integer(result);
		}
		return null;
	}

	public Picture getTile()
	{
		Picture result = null;
		boolean valid = true;
		String errorInfo = "";

		// The query form needs L, then X, then Y; a missing one stops there and null is returned.
		// Each value is parsed as a byte, so values outside -128 to 127 throw.
		String l = context.request.getParam("L");
		if(null != l)
		{
			// A value of -1 marks the request invalid but is still parsed and used, so the tile is
			// built and only a warning is logged.
			if("-1".equals(l))
			{
				valid = false;
				errorInfo += "L:" + l + " ";
			}
		
			byte level = Byte.parseByte(l);
			String x = context.request.getParam("X");
			if(null != x)
			{
				if("-1".equals(x))
				{
					valid = false;
					errorInfo += "X:" + x + " ";
				}
				byte px = Byte.parseByte(x);
				String y = context.request.getParam("Y");
				if(null != y)
				{
					if("-1".equals(y))
					{
						valid = false;
						errorInfo += "Y:" + y + " ";
					}
					byte py = Byte.parseByte(y);
					result = Picture.tile(level, px, py);
				}
			}
		}
		else
		{
			String path = this.getPath();
			Matcher m = PhotoHandler.PHOTO_PATH_PATTERN.matcher(path);
			if(m.find())
			{
				int end = m.end();
				int nextDot = path.indexOf('.', end + 1);
				if(-1 == nextDot)
				{
					nextDot = path.length();
				}
				// The spec runs from the end of the match to the next dot, uppercased, in the form
				// X<x>Y<y>L<level>; for example "x3y4l2" becomes "X3Y4L2", giving px 3, py 4 and
				// level 2. The search for the dot starts one character past the match end.
				String pictureSpec = path.substring(end, nextDot).toUpperCase();
				int x = pictureSpec.indexOf('X');
				int y = pictureSpec.indexOf('Y');
				int level = pictureSpec.indexOf('L');
				if(-1 != x && -1 != y && -1 != level)
				{
					String strPx = pictureSpec.substring(x + 1, y);
					if("-1".equals(strPx))
					{
						valid = false;
					}
					byte px = Byte.parseByte(strPx);
					String strPy = pictureSpec.substring(y + 1, level);
					if("-1".equals(strPy))
					{
						valid = false;
					}
					byte py = Byte.parseByte(strPy);
					String strLevel = pictureSpec.substring(level + 1, pictureSpec.length());
					if("-1".equals(strLevel))
					{
						valid = false;
					}
					byte pl = Byte.parseByte(strLevel);
					result = Picture.tile(pl, px, py);
				}
				else if(pictureSpec.startsWith("THUMB"))
				{
					result = Picture.thumbnail();
				}
			}
			if(false == valid)
			{
				// For the path form the logged detail is the whole path, not the single fields.
				errorInfo = this.getPath();
			}
		}

		if(false == valid)
		{
			ErrorLog.log("Invalid tile http request: " + errorInfo, ErrorLog.ErrorLevel.WARNING, false);
		}

		return result;
	}
}
