/*
 * Wraps a native decoder behind a long handle. The library is loaded at class initialization, the
 * constructor opens a handle over a KNativeDrivenInputStream, and decodeNextFrame, getMetaInfo and
 * getRawMetaInfo read through that handle until close releases it. A handle of 0 means no open
 * decoder, and every instance method checks for it, so calls after close return 0 or null instead
 * of reaching native code.
 */
package qnext.external.services.ext.audiocodecs.sampled.convert.smart;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.ext.audiocodecs.share.sampled.KNativeDrivenInputStream;
import qnext.external.services.lib.nativelib.NativeLibrary;
import qnext.external.services.lib.external.util.xml.LongParser;

public class SmartDecoder
{
	static final int BUFFER_SIZE = 192000;

	public static final int MSG_CODE_NEW = 0x00015002;
	public static final int MSG_CODE_INIT = 0x00015008;
	public static final int MSG_CODE_FORMAT = 0x00015009;

	private static final  String META_INFO_TAG = "MetaInfo";
	private static final  String LIBRARY_NAME = "QnextAudioCodecs2";
	private static boolean nativeLoaded = false;
	static
	{
		loadLibrary();
	}
	/**
	 * Loads only while nativeLoaded is false, so a failed load can be retried by a later call.
	 */
	public static void loadLibrary()
	{
		if (!isNativeLoaded())
		{
			nativeLoaded = new NativeLibrary(qnext.external.services.ext.Extensions.getLibraryLocation(),
											 LIBRARY_NAME).load();
		}
	}


	private native long nOpen(KNativeDrivenInputStream stream);
	private native void nClose(long nativeHandle);
	private native int nDecodeNextFrame(long nativeHandle, byte[] buf);
	private native String nGetMetaInfo(long nativeHandle);

	public static boolean isNativeLoaded()
	{
		return nativeLoaded;
	}

	private long nativeHandle = 0;

	public SmartDecoder(KNativeDrivenInputStream extStream) throws UnsupportedAudioFileException
	{
		if (isNativeLoaded())
		{
			nativeHandle = nOpen(extStream);
		}

		// The handle is still 0 both when the library is not loaded and when nOpen fails, so
		// either case surfaces as an unsupported format.
		if (nativeHandle == 0)
		{
			throw new UnsupportedAudioFileException("Unsupported format");
		}
	}

	public int decodeNextFrame(byte[] buffer)
	{
		if (nativeHandle != 0)
		{
			return nDecodeNextFrame(nativeHandle, buffer);
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Returns null with no open handle, but an empty map when the native side reports no metadata.
	 */
	public Map getMetaInfo()
	{
		if (nativeHandle == 0)
		{
			return null;
		}

		Map metaValuesMap = new HashMap();
		String metaInfo = nGetMetaInfo(nativeHandle);

		if (null != metaInfo)
		{
			// The native side reports metadata as XML; each element under MetaInfo becomes one entry
			Document metaDocument = LongParser.parse(metaInfo);
			NodeList metaValuesList = metaDocument.getElementsByTagName(META_INFO_TAG).item(0).getChildNodes();
			for (int i = 0, size = metaValuesList.getLength(); i < size; i++)
			{
				// A failure on one child is logged and skipped, so the remaining entries still
				// reach the map.
				try
				{
					Node currentNode = metaValuesList.item(i);

					// Skips text and whitespace children, so only elements become entries.
					if (currentNode.getNodeType() != Node.ELEMENT_NODE)
					{
						continue;
					}

					String propertyName = currentNode.getNodeName();

					String propertyValue = LongParser.getNodeText(currentNode,
																  null);

					if (null != propertyValue && null != propertyName)
					{
						metaValuesMap.put(propertyName,
										  propertyValue);
					}
				}
				catch (Throwable e)
				{
					Debug.logException(e,
									   Debug.ErrorLevel.WARNING);
				}
			}
		}
		else
		{
			Debug.printMessage("No meta info found ",
							   Debug.ErrorLevel.VERBOSE,
							   false);
		}
		return metaValuesMap;
	}

	public String getRawMetaInfo()
	{
		return (nativeHandle != 0) ? nGetMetaInfo(nativeHandle) : null;
	}

	public void close()
	{
		if (nativeHandle != 0)
		{
			nClose(nativeHandle);
			// Zeroing the handle makes a second close a no-op and keeps later calls from passing a
			// released handle.
			nativeHandle = 0;
		}
	}

}
