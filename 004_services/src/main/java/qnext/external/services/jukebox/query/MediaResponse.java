/*
 * Writes jukebox HTTP replies by action code from MediaCodes. Some codes send headers or bodies
 * directly through the connection's Response. The stream, body and XML codes are translated to
 * WebResponse reasons and written by the base class. The content field must have the type each
 * code casts it to.
 */
package qnext.external.services.jukebox.query;

import java.io.UnsupportedEncodingException;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Response;
import qnext.external.services.common.web.WebRequest;
import qnext.external.services.common.web.WebResponse;
import qnext.external.services.develop.logging.Debug;

public class MediaResponse extends WebResponse {
    private static final String MIME_MPEG = "audio/mpeg";
    protected static final String MIME_ASF = "video/x-ms-asf";
    protected static final String MIME_M3U = "audio/m3u";

    /**
     * When true, every write calls the base prepare first; nothing in this class resets it.
     */
    protected boolean prepared;

    public MediaResponse(int status, Object message, long length) {
        super(status, message, length);
    }

    public MediaResponse(int status, Object message) {
        super(status, message);
    }

    @Override
    public boolean write(HTTPConnect connect, int reason) {
        Response response = connect.response;
        boolean writeStatus = true;

        if (true == prepared) {
            super.prepare(connect);
        }

        switch (reason) {
            case MediaCodes.ACTION_CHUNKED:
                response.addHeader("Transfer-Encoding", "chunked");
                writeStatus = response.send((byte[]) null, MIME_MPEG, System.currentTimeMillis(), false);
                break;

            case MediaCodes.ACTION_AUDIO_STREAM:
                // content must be a Long holding the stream length, and the body sent with it is
                // empty.
                setContentLength(response, ((Long) content).longValue());
                writeStatus = response.send(new byte[0], MIME_MPEG,
                        System.currentTimeMillis(), false);
                break;

            case MediaCodes.ACTION_BYTES:
                // content must be a byte array.
                writeStatus = response.send((byte[]) content);
                break;

            case MediaCodes.ACTION_CLOSE:
            case MediaCodes.ACTION_LENGTH:
                // Only ACTION_LENGTH takes Content-Length from content; both codes ask for the
                // connection to close.
                if (MediaCodes.ACTION_LENGTH == reason)
                    response.addHeader("Content-Length", content.toString());

                connect.response.addHeader("Connection", "Close");

                // Where the request requires a length header, Content-Length -1 is added as well.
                if (true == WebRequest.requiresLengthHeader(connect)) {
                    connect.response.addHeader("Content-Length", "-1");
                }

                writeStatus = response.send((byte[]) null, MIME_MPEG,
                        System.currentTimeMillis(), false);
                break;

            case MediaCodes.ACTION_M3U:
                // The playlist text is written before the type header and then committed with a
                // 200 status line; writeStatus stays true.
                response.out((String) content);
                response.addHeader("Content-Type", MIME_M3U);
                response.commit("HTTP/1.1 200 OK ", false);
                break;

            case MediaCodes.ACTION_TEXT:
                String stref = (String) content;
                // The text is encoded as UTF-8 and sent with the ASF type; send's result is not
                // kept, so this case returns true.
                try {
                    response.send(stref.getBytes("utf-8"), MIME_ASF + "; charset=UTF-8",
                            System.currentTimeMillis(), false);
                } catch (UnsupportedEncodingException ue) {
                    Debug.logException(ue);
                }
                break;

            case MediaCodes.ACTION_STREAM_CHUNK:
                writeStatus = super.write(connect, MediaCodes.STREAM_CHUNK);
                break;

            case MediaCodes.ACTION_STREAM_END:
                writeStatus = super.write(connect, MediaCodes.STREAM_END);
                break;

            case MediaCodes.ACTION_BODY_BYTES:
                writeStatus = super.write(connect, MediaCodes.BODY_BYTES);
                break;

            case MediaCodes.ACTION_BODY_END:
                writeStatus = super.write(connect, MediaCodes.BODY_END);
                break;

            case MediaCodes.ACTION_CATEGORIES_XML:
                writeStatus = super.write(connect, MediaCodes.XML);
                break;

            // Both this code and ACTION_CATEGORIES_XML map to base reason 3.
            case MediaCodes.ACTION_SONGS_XML:
                writeStatus = super.write(connect, MediaCodes.XML);
                break;

            case MediaCodes.ACTION_NOOP:
                // Writes nothing and reports success.
                break;

            default:
                // Codes not listed, including base WebResponse reasons, go to the base class
                // unchanged.
                writeStatus = super.write(connect, reason);
                break;
        }

        return writeStatus;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }
}
