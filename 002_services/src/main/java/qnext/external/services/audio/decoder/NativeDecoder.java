/*
 * Wraps a native audio codec library that is loaded once when the class is initialised. Each
 * instance opens a native decoder over a bounded stream and keeps its handle. Callers then pull
 * decoded frames with decodeFrame, read metadata as raw XML or as a name-to-text map, and finally
 * call close. A handle of 0 marks both a failed open and a closed decoder, so after close every
 * method returns its empty result without calling native code.
 */
package qnext.external.services.audio.decoder;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debug.DebugLog;
import qnext.external.services.lib.file.format.xml.XmlParser;
import qnext.external.services.lib.nativelib.NativeLibrary;
import qnext.external.services.media.ServicePaths;
import qnext.external.services.media.audio.stream.io.BoundedInputStream;

public class NativeDecoder
{
    public static final int CODE_NEW = 86018;
    public static final int CODE_INT = 86024;
    public static final int CODE_FOR = 86025;

    static final int BYTE_BUFFER_SIZE = 192000;
    private static final String META_INFO_TAG = "MetaInfo";

    public static void loadLibrary()
    {
        // A successful load is kept, while a failed load leaves loaded false so that a later call
        // tries again.
        if(!isLoaded())
        {
            loaded = new NativeLibrary(ServicePaths.getLibraryPath(), LIBRARY_NAME).load();
        }
    }

    private native long nOpen(BoundedInputStream input);
    private native void nClose(long pDecoder);
    private native int nDecodeNextFrame(long pDecoder, byte [] frameBuffer);
    private native String nGetMetaInfo(long pDecoder);

    private static final String LIBRARY_NAME = "QnextAudioCodecs2";

    /**
     * Pointer returned by nOpen, where 0 means the decoder was never opened or is already closed.
     */
    private long nativeHandle = 0;
    private static boolean loaded = false;

    static{
        // This block runs after the initialiser of loaded above sets it to false; if the block
        // came before that declaration, the initialiser would overwrite the result of this load.
        loadLibrary();
    }

    public static boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Opens a native decoder for the given input.
     * Throws if the codec library is not loaded or the format is not supported.
     *
     * @param input the stream to decode
     */
    public NativeDecoder(BoundedInputStream input) throws UnsupportedAudioFileException
    {
        if(isLoaded()){
            nativeHandle = nOpen(input);
        }

        // The handle is still 0 both when the library is missing and when nOpen rejects the input,
        // so both cases raise the same exception.
        if(nativeHandle == 0){
            throw new UnsupportedAudioFileException("Unsupported format");
        }
    }

    /**
     * Decodes the next frame into the given buffer.
     * @return the number of decoded bytes, a negative value at the end of the stream,
     *         or 0 if the decoder is closed
     * @param outputBuffer buffer receiving the decoded data
     */
    public int decodeFrame(byte [] outputBuffer)
    {
        int decoded = 0;
        if(nativeHandle != 0)
        {
            decoded = nDecodeNextFrame(nativeHandle, outputBuffer);
        }
        return decoded;
    }

    public Map getMetaInfo()
    {
        if(nativeHandle == 0) return null;

        HashMap metaInfo = new HashMap();

        String xml = nGetMetaInfo(nativeHandle);

        if(null != xml){
            Document metaDoc = XmlParser.parse(xml);
            // Only the children of the first MetaInfo element are read, and each child element
            // becomes an entry keyed by its tag name.
            NodeList nlist = metaDoc.getElementsByTagName(META_INFO_TAG).item(0).getChildNodes();
            int nodeCount = nlist.getLength();
            for(int i = 0; i < nodeCount; i++)
            {
                try{
                    Node currentNode = nlist.item(i);
                    // Whitespace text and other non-element children are skipped.
                    if(currentNode.getNodeType() != Node.ELEMENT_NODE)
                    {
                        continue;
                    }
                    String nodeId = currentNode.getNodeName();
                    String val = XmlParser.getText(currentNode, null);
                    if(null != val && null != nodeId){
                        metaInfo.put(nodeId, val);
                    }
                }
                catch(Throwable t){
                    DebugLog.logException(t, DebugLog.ErrorLevel.INFO);
                }
            }
        }else{
            // Without XML the map comes back empty rather than null, since null is returned only
            // for a closed decoder.
            DebugLog.log("No meta info found ", DebugLog.ErrorLevel.ERROR, false);
        }

        return metaInfo;
    }

    public String getRawMetaInfo()
    {
        if(nativeHandle != 0)
        {
            return nGetMetaInfo(nativeHandle);
        }
        else
        {
            return null;
        }
    }

    public void close()
    {
        if(nativeHandle != 0)
        {
            nClose(nativeHandle);
            // Clearing the handle lets close run again without a second nClose and stops later
            // calls from passing a freed pointer to native code.
            nativeHandle = 0;
        }
    }
}
