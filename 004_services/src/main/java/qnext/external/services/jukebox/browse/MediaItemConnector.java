/*
 * Serves one library item through a data connector. Metadata requests become a property bag of
 * display tags. Child requests become one dispatch node per seek-table entry. Chunk requests
 * become either raw byte ranges of the file or re-encoded Ogg time ranges. Seek tables are read
 * from the file's own seek data, or estimated from duration and the quality's kbps when that
 * quality may be re-encoded. The file, its audio info, seek tables, the random access file and the
 * decoders are built lazily under the object's lock and released by destroy. setDuidRelation must
 * be called before any request that needs the file path.
 */
package qnext.external.services.jukebox.browse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.common.data.ChildrenResult;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.dispatch.DispatchNode;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.send.DataConnector;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.ext.audiocodecs.sampled.container.WmaAacEncoding;
import qnext.external.services.jukebox.client.stream.Timestamp;
import qnext.external.services.jukebox.common.debug.MediaLibraryStorage;
import qnext.external.services.jukebox.common.debug.UidFactory;
import qnext.external.services.jukebox.common.diagnostics.DebugSetup;
import qnext.external.services.jukebox.common.listeners.ItemChangeListener;
import qnext.external.services.jukebox.common.listeners.NodeListener;
import qnext.external.services.jukebox.common.listeners.NodeSetListener;
import qnext.external.services.jukebox.common.listeners.PlaylistListener;
import qnext.external.services.jukebox.common.media.AudioChunk;
import qnext.external.services.jukebox.common.media.NodePosition;
import qnext.external.services.jukebox.common.media.QualityLevel;
import qnext.external.services.jukebox.common.library.ChunkContainerNode;
import qnext.external.services.jukebox.common.library.ChunkNode;
import qnext.external.services.jukebox.common.library.MediaNode;
import qnext.external.services.lib.audio.OggAudioStream;
import qnext.external.services.lib.audio.tags.TagKeys;
import qnext.external.services.lib.audio.file.AudioInfoReader;
import qnext.external.services.lib.audio.file.AudioKeys;
import qnext.external.services.lib.audio.file.KAudioInfo;
import qnext.external.services.lib.audio.file.KSeekInfo;
import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Serves one media item: delivers its metadata, the list of its chunks and the audio data of each chunk.
 * The metadata is delivered as a map from well defined key-strings such as
 * Artist, Album, Title, Duration, Genre to their values.
 */
public class MediaItemConnector extends DataConnector {

    private Handler handler;
    /**
     * Receives the seek info and audio info pair built by nodeChanged; attachListener sets it when
     * the target is a PlaylistListener.
     */
    private PlaylistListener infoSink;
    /**
     * Receives one AudioChunk per nodeSetChanged call, so it must be attached before chunk
     * requests arrive.
     */
    private ItemChangeListener chunkSink;

    private final MediaLibraryStorage metadataSource;


    /**
     * Supplies the lookup that getFile uses to turn the item's duid into a path; getFile
     * dereferences it without a null check.
     */
    private NodeSet duidRelation;
    /**
     * One slot per quality index. getSeekInfo stores a freshly built table here and hands it out
     * once more on the next call for that quality, clearing the slot as it does.
     */
    private KSeekInfo[] seekInfos = new KSeekInfo[4];
    private KAudioInfo audioInfo;
    private File file;
    /**
     * Once set, getAudioInfo stops retrying the read and keeps returning null.
     */
    private boolean audioInfoFailed;
    private RandomAccessFile randomAccessFile;
    /**
     * Indexed by QualityLevel.indexOf of the quality actually decoded; BEST requests share the LOW
     * slot.
     */
    private OggAudioStream[] decoders = new OggAudioStream[3];

    /**
     * Counts getSeekInfo calls per quality index; only used to log when a quality is asked for
     * more than twice.
     */
    private int[] requestCounts = {0, 0, 0, 0};

    /**
     * Overwritten both by the estimate in getSeekInfo and by extractChildren, which stores the
     * size of the table it lists.
     */
    private int chunkCount;
    /**
     * Nominal bitrate in bits per second, set only after audio info is read successfully; it stays
     * 0 otherwise, which makes the kbps comparison in isQualityAvailable false.
     */
    private int bitRate;

    static final int DEFAULT_BUFFER_SIZE = 500000;

    /**
     * Upper bound for the estimated chunk count in getSeekInfo.
     */
    static final int MAX_CHUNKS = 1000;

    private static final TagKeys FIELD_NAMES = TagKeys.getInstance();

    /**
     * 0 until destroy first runs, then 1; later destroy calls return at once.
     */
    private int destroyState = 0;

    public void setDuidRelation(NodeSet duidRelation) {
        this.duidRelation = duidRelation;
    }

    public MediaItemConnector(MediaLibraryStorage metadataSource) {
        this.metadataSource = metadataSource;
    }


    /**
     * The path is resolved only once. A null path leaves the field unset, so the next call tries
     * the lookup again.
     */
    private synchronized File getFile() {
        if (null == file){
            String path = duidRelation.getDuidParentNodeRelation().getLookup().resolvePath((Duid) getItemId());
            if (null == path){
                return null;
            }
            file = new File(path);
        }
        return file;

    }

    /**
     * Reuses the current duid when it already is a Uid; otherwise wraps its long value in a new
     * Uid.
     */
    private Uid getItemId() {
        final Duid duid = currentDuid();
        if (duid instanceof Uid) {
            return (Uid) duid;
        }
        return new UidFactory.Uid(duid.longValue());
    }

    /**
     * Designed for two calls per quality. The first call builds a table, stores it and returns it.
     * The second returns the stored table and clears the slot, so a third call builds a new one.
     */
    private synchronized KSeekInfo getSeekInfo(QualityLevel quality) {
        int index = QualityLevel.indexOf(quality);
        requestCounts[index]++;
        if (2 < requestCounts[index]) {
            Debug.log("getSeekInfo is designed to be called exactly 2 times per quality.");
        }
        if (null != seekInfos[index]) {
            KSeekInfo seekInfo = seekInfos[index];
            seekInfos[index] = null;
            return seekInfo;
        }
        // The file field is read directly here. It is normally set by the getFile call inside
        // getAudioInfo, which isQualityAvailable has just reached.
        if (false == isQualityAvailable(quality)) {// read the seek table from the file
            try {
                Map seekInfo = AudioInfoReader.getSeekInfo(file);
                if (null == seekInfo){
                    return null;
                }
                seekInfos[index] = new KSeekInfo(seekInfo);
                seekInfo.clear();
                if (seekInfos[index].getSize() < 1) {
                    Debug.log(Integer.toString(seekInfos[index].getSize()) + " samples extracted from " + file.toString());
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (UnsupportedAudioFileException e) {
                e.printStackTrace();
                return null;
            }
            try {
                // The duration is optional: a failure to read it is only logged, and the table is
                // still returned.
                long lengthInNanos = AudioInfoReader.getDuration(file);
                if (0 < lengthInNanos) {
                    seekInfos[index].setDuration(lengthInNanos);
                }
            } catch (IOException e1) {
                Debug.printMessage("IOException while trying to check duration info", Debug.ErrorLevel.INFO, false);
            } catch (UnsupportedAudioFileException e1) {
                Debug.printMessage("UnsupportedAudioFileException while trying to check duration info", Debug.ErrorLevel.INFO, false);
            }
            return seekInfos[index];
        } else { // estimate the seek table from the bitrate of the requested quality
            if (null != seekInfos[index]) {
                return seekInfos[index];
            }
            KAudioInfo audioInfo = getAudioInfo();
            if (null == audioInfo) {
                return null;
            }
            long durationNanos = audioInfo.getProperty(AudioKeys.KEY_DURATION_MICROS);
            Timestamp durationStamp = new Timestamp(durationNanos);
            long fileSize = audioInfo.getProperty(AudioKeys.KEY_BYTE_LENGTH);
            // BEST is sized at LOW's rate, matching getDecoder, which decodes BEST as LOW.
            int baseByteKbps = (QualityLevel.BEST == quality)?  QualityLevel.LOW.getKbps() :  quality.getKbps();
            final int baseByteSize = baseByteKbps * 1000 / 8;
            final int estimatedSize = (int) (baseByteSize * durationStamp.getSeconds());
            // Targets about 10 KiB (10 × 1024 bytes) of encoded output per chunk.
            chunkCount = (int) (estimatedSize / (10.0f * 1024.0f));

            //don't request more than 1000 chunks
            if (chunkCount > MAX_CHUNKS) {
                chunkCount = MAX_CHUNKS;
            }

            // Entry i maps start time i × chunkDuration to byte offset i × chunkSize, spreading
            // both evenly across the item.
            long chunkDuration = (long) (durationStamp.getMicros() / (double) chunkCount);
            long chunkSize = (long) (fileSize / (double) chunkCount);

            Hashtable seekInfo = new Hashtable(chunkCount);
            for (long i = 0; i < chunkCount; i++) {
                seekInfo.put(new Long(i * chunkDuration), new Long(i * chunkSize));
            }
            seekInfos[index] = new KSeekInfo(seekInfo);
            return seekInfos[index];
        }
    }

    /**
     * Reads the audio info once and caches it. A read error or an empty result sets the failure
     * flag, so it is not retried. A missing file returns null without setting the flag, so a later
     * call can still succeed.
     */
    private synchronized KAudioInfo getAudioInfo() {
        if (null == audioInfo && false == audioInfoFailed) {
            File file = getFile();
            if (null == file){
                return null;
            }

            Map info;
            try {
                info = AudioInfoReader.getAudioInfo(file);
            } catch (IOException e) {
                audioInfoFailed = true;
                e.printStackTrace();
                return null;
            } catch (UnsupportedAudioFileException e) {
                audioInfoFailed = true;
                e.printStackTrace();
                return null;
            }

            audioInfo = new KAudioInfo(info);
            if (audioInfo.getSize() < 1) {
                Debug.log(Integer.toString(audioInfo.getSize()) + " audio info extracted from " + file.toString());
                audioInfoFailed = true;
                return null;
            }

            bitRate = (int) audioInfo.getProperty(AudioKeys.KEY_NOMINAL_BITRATE);
        }
        return audioInfo;
    }

    /**
     * Opened read-only once and shared by every readChunk call; destroy closes it.
     */
    private synchronized RandomAccessFile getRandomAccessFile()
            throws FileNotFoundException {

        if (null == randomAccessFile) {
            File file = getFile();
            if (null == file){
                return null;
            }
            randomAccessFile = new RandomAccessFile(file, "r");
        }
        return randomAccessFile;
    }

    /**
     * A null result means the quality may not be re-encoded, and the caller then serves raw file
     * bytes instead.
     */
    private synchronized OggAudioStream getDecoder(QualityLevel quality)
            throws IOException, UnsupportedAudioFileException {

        if (false == isQualityAvailable(quality)) {
            return null;
        }

        //decode "best" files as "Low"
        QualityLevel realQuality = (QualityLevel.BEST == quality)? QualityLevel.LOW : quality;

        int index = QualityLevel.indexOf(realQuality);
        if (null == decoders[index]) {
            File file = getFile();
            if (null == file){
                return null;
            }
            decoders[index] = new OggAudioStream(file, realQuality.getKbps());
        }
        return decoders[index];
    }

    /**
     * Checks run in this order. Bitrate mode 0 allows every quality, BEST included. WMA or AAC
     * encodings allow every quality except BEST. Otherwise BEST is refused, and a quality is
     * allowed only below the file's rate. Example: a 192000 bps file allows 128 kbps (128 < 192)
     * but not 256 kbps.
     */
    protected boolean isQualityAvailable(QualityLevel quality) {

        final KAudioInfo audioInfo = getAudioInfo();
        boolean variableBitrateFile = (null != audioInfo)
                && (0 == (audioInfo.getProperty(AudioKeys.KEY_BITRATE_MODE)));

        if (variableBitrateFile) {
            return true;
        }

        // Library metadata supplies the encoding when the audio info does not mark the file as
        // variable bitrate.
        final MediaLibraryStorage metadataSource1 = metadataSource;
        final Resource info = metadataSource1.getInfo(getItemId());
        if (null != info) {
            final String encoding = (String) info.get(MediaItemConnector.FIELD_NAMES.encodingKey);
            if (encoding.equalsIgnoreCase(WmaAacEncoding.WMA.toString()) || encoding.equalsIgnoreCase(WmaAacEncoding.AAC.toString())) {
                if (QualityLevel.BEST != quality) {
                    return true;
                } else {
                    return false;
                }

            }
        }

        if (QualityLevel.BEST == quality) {
            return false;
        }

        return (quality.getKbps() < bitRate / 1000);

    }

    /**
     * Maps known library keys to display tags. The name is cut to its last path component and the
     * duration is formatted. Keys with no tag are dropped, logged only when init messages are on.
     * The bag goes out on the property channel.
     */
    @Override
    protected void fillMetadata(ValueHolder request) {

        PropertyBag metadata = new PropertyBag();

        final Resource info = metadataSource.getInfo(getItemId());
        final Enumeration keys = info.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Object value = info.get(key);
            if (key.equals(MediaItemConnector.FIELD_NAMES.nameKey)) {
                try {
                  // If the value cannot be turned into a file name, the trace is printed and the
                  // original value is kept.
                  value = new File((String)value).getName();
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            // Checked after the name conversion, so null values never reach the tag mapping.
            if (null == value) {
                continue;
            }
            String tag = null;
            if (FIELD_NAMES.albumKey.equals(key)) {
                tag = "Album";
            } else if (FIELD_NAMES.authorKey.equals(key)) {
                tag = "Artist";
            } else if (FIELD_NAMES.durationKey.equals(key)) {
                tag = "Duration";
                value = MediaNode.formatDuration(((Long) value));
            } else if (FIELD_NAMES.genreKey.equals(key)) {
                tag = "Genre";
            } else if (FIELD_NAMES.titleKey.equals(key)) {
                tag = "Title";
            } else
            if (FIELD_NAMES.encodingKey.equals(key)) {
                tag = "Encoding";
            } else if
            (FIELD_NAMES.dateKey.equals(key)) {
                tag = "DateModified";
            } else if (FIELD_NAMES.nameKey.equals(key)) {
                tag = "Name";
            } else if (FIELD_NAMES.sizeKey.equals(key)) {
                tag = "Size [Bytes]";
            } else if (FIELD_NAMES.typeKey.equals(key)) {
                tag = "Type";
            }

            if (null != tag) {
                metadata.setString(tag, value.toString());
            } else {
                if (DebugSetup.initMessage != null){
                    Debug.printLn("tag not handled key-" + key + "  value-" + value);
                }
            }
        }

        propertyChannel().send(new ValueHolder(metadata));
    }

    @Override
    protected void extractChildren(ValueHolder request) {
        // The request's value must be a ChunkContainerNode; its quality selects the seek table.
        ChunkContainerNode node = (ChunkContainerNode) request.getValue();
        if (DebugSetup.initMessage != null)
            Debug.printLn("extract children of chunk container with quality: " + node.getQuality().getLabel());

        DispatchNode[] children = null;

        KSeekInfo seekInfo = getSeekInfo(node.getQuality());
        if (null != seekInfo) {
            // Each child carries its index and the total count. If no seek info exists, the result
            // is sent with a null children array.
            chunkCount = seekInfo.getSize();
            children = new DispatchNode[chunkCount];
            for (int i = 0; i < children.length; i++) {
                children[i] = new DispatchNode(null, new NodeId(ChunkNode.tuid), i, chunkCount);
            }
        }

        listChannel().send(new ValueHolder(new ChildrenResult(node.getDuid(), children)));
    }

    /**
     * Returns the handler for requests to this connector, created on first use.
     */
    @Override
    public MessageListener getHandler() {
        if (null == handler) {
            handler = new Handler();
        }
        return handler;
    }

    @Override
    public void attachListener(Marked target) {
        // A target that implements both listener types fills both sinks.
        super.attachListener(target);
        if (target instanceof ItemChangeListener ){
            setChunkSink((ItemChangeListener)target);
        }
        if (target instanceof PlaylistListener ){
            setInfoSink((PlaylistListener)target);
        }
    }

    private void setInfoSink(PlaylistListener l) {
        infoSink = l;
    }

    public void setChunkSink(ItemChangeListener l) {
       chunkSink = l;
    }

    @Override
    public void destroy() {
        // The first call sets the state to 1 under the lock and goes on with the teardown; any
        // later call returns before touching the freed fields.
        if (destroyState == 0){
            synchronized (this){
                if (destroyState == 0){
                    destroyState = 1;
                }
            }            
        } else if (destroyState == 1){
            return;
        }
        super.destroy();

        // After this runs the cache arrays are null, so the getters that index them must not run
        // again.
        file = null;

        for (int i = 0; i < seekInfos.length; i++) {
            KSeekInfo seekInfo = seekInfos[i];
            if (null != seekInfo) {
                seekInfo.destroy();
                seekInfo = null;
            }
        }
        seekInfos = null;
        if (null != randomAccessFile) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                Debug.logException(e);
            }
        }
        for (int i = 0; i < decoders.length; i++) {
            if (null != decoders[i]) {
                decoders[i].close();
                decoders[i] = null;
            }
        }
        decoders = null;


    }

    /**
     * Handles chunk requests through the node-set callback and info requests through the node
     * callback, sending results to the sinks set by attachListener.
     */
    protected class Handler extends BaseHandler
            implements NodeSetListener, NodeListener {

        /**
         * Works out the time bounds for the decoder. For chunk 5 of a 10-entry table, start is
         * entry 4's time and end is entry 5's. Chunks 0 and 1 keep start 1, and the last chunk
         * keeps end -1.
         */
        public void nodeSetChanged(ValueHolder request) {

            NodePosition position = (NodePosition) request.getValue();
            int chunkNumber = position.getIndex();

            KSeekInfo seekInfo = position.getNode().getSeekInfo();

            long chunkTimeEnd = -1;
            long chunkTimeStart = 1;

            if (chunkNumber < seekInfo.getSize() - 1) {
                chunkTimeEnd = seekInfo.getTimeByChunkNumber(chunkNumber);
            }
            if (chunkNumber > 1) {
                chunkTimeStart = seekInfo.getTimeByChunkNumber(chunkNumber - 1);
            }
            if (DebugSetup.loadMessage != null){
                Debug.printLine(DebugSetup.loadMessage, "---Request: chunkNumber = " + chunkNumber + ", chunkTimeStart = " + chunkTimeStart + ", chunkTimeEnd = " + chunkTimeEnd);
            }
            byte[] chunkBinary = null;
            OggAudioStream decoder = null;
            try {

                // Without a decoder the chunk is copied straight from the file using the table's
                // byte offsets; otherwise the time range is re-encoded.
                decoder = getDecoder(position.getQuality());
                if (null == decoder) {// no re-encoding allowed
                    chunkBinary = readChunk(seekInfo, chunkNumber);
                } else {

                    chunkBinary = decoder.readRange(chunkTimeStart, chunkTimeEnd);
                    if (DebugSetup.loadMessage != null){
                        Debug.printLine(DebugSetup.loadMessage, "---Request: chunkNumber = " + chunkNumber + ", " + "chunkBinary size is " + (chunkBinary != null ? chunkBinary.length + "" : "null"));
                    }

                }
            } catch (Exception ex) {
                // Any failure is only logged; a chunk is still built and sent, with null data if
                // nothing was read.
                Debug.logException(ex);
            }
            if (null == chunkBinary) {
                String messageS = "KJBMediaItemConnector: Generate chunk with no binary data for ";
                if (null != file) {
                    messageS += file.getAbsolutePath();
                } else {
                    messageS += "null";
                }
                Debug.printMessage(messageS, Debug.ErrorLevel.INFO, false);
            }
            // When decoding, the end time and page count come from the decoder after the read; the
            // raw path reports the computed end and a count of 1.
            long endSampleTime = chunkTimeEnd;
            int numChunks = 1;
            if (decoder != null) {
                endSampleTime = decoder.getTime();
                numChunks = decoder.getPageCount();
            }
            if (DebugSetup.initMessage != null) {

                Debug.printLine(DebugSetup.initMessage, "---Chunk was processed: endSampleTime " + endSampleTime + ", numChunks " + numChunks);
                Debug.printLine(DebugSetup.initMessage, "Data size: " + chunkBinary.length);
            }
            // The start time reported is entry chunkNumber's time, not the start bound given to
            // the decoder.
            long startSampleTime = seekInfo.getTimeByChunkNumber(chunkNumber);
            AudioChunk chunkData = new AudioChunk(position, chunkBinary, endSampleTime, startSampleTime, numChunks);
            chunkSink.itemChanged(new ValueHolder(chunkData));

            if (DebugSetup.initMessage != null)
                Debug.printLine(DebugSetup.initMessage, "--- Chunk was sent ---");
        }

        /**
         * Returns the bytes from entry n's offset up to entry n+1's offset, or up to the end of
         * the file for the last entry; chunk 0 always starts at byte 0. Example: with offsets 0,
         * 32051, 64102, chunk 1 reads 32051 bytes starting at 32051. A read failure prints the
         * trace and returns the buffer as it stands.
         */
        private byte[] readChunk(KSeekInfo seekInfo, int chunkNumber) {
            int requestBufferSize = 0;

            long fileOffsetStart = 0;

            if (chunkNumber == 0) {
                fileOffsetStart = 0;
            } else {
                fileOffsetStart = seekInfo.getOffsetByChunkNumber(chunkNumber);
            }

            long fileOffsetEnd;
            if (chunkNumber < seekInfo.getSize() - 1) {
                fileOffsetEnd = seekInfo.getOffsetByChunkNumber(chunkNumber + 1);
            } else {
                // Uses the file field, which getFile has set by the time a seek table exists.
                fileOffsetEnd = file.length();
            }

            requestBufferSize = (int) (fileOffsetEnd - fileOffsetStart);
            byte[] chunkBinary = new byte[requestBufferSize];

            try {
                RandomAccessFile randomAccessFile = getRandomAccessFile();
                randomAccessFile.seek(fileOffsetStart);
                randomAccessFile.read(chunkBinary, 0, requestBufferSize);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return chunkBinary;
        }


        /**
         * Answers an info request with an array of the seek info and audio info, either of which
         * may be null. The quality comes from a ChunkContainerNode and is BEST for any other
         * value; infoSink must already be attached.
         */
        public void nodeChanged(ValueHolder request) {
            Object node = request.getValue();

            QualityLevel quality = QualityLevel.BEST;
            if ((null != node) && node instanceof ChunkContainerNode) {
                final ChunkContainerNode chunkContainerNode = (ChunkContainerNode) node;
                quality = chunkContainerNode.getQuality();
            }

            // This call counts toward the two getSeekInfo calls per quality, so it may receive the
            // table stored by an earlier extractChildren and clear its slot.
            KSeekInfo seekInfo = getSeekInfo(quality);
            KAudioInfo audioInfo = getAudioInfo();

            final Object[] result = new Object[] {seekInfo, audioInfo};
            infoSink.playlistChanged(new ValueHolder(result));
        }
    }


}//end of class
