/*
 * Defines the jukebox action codes that MediaResponse.write switches on, each offset from
 * ACTION_BASE, so ACTION_AUDIO_STREAM is 101 and ACTION_END is 117. write passes codes it does not
 * handle to WebResponse unchanged.
 */
package qnext.external.services.jukebox.query;

import qnext.external.services.common.web.WebResponseCodes;

public interface MediaCodes extends WebResponseCodes {
    int ACTION_BASE = 100;

    int ACTION_AUDIO_STREAM = ACTION_BASE + 1;
    int ACTION_NOOP = ACTION_BASE + 2;
    int ACTION_BYTES = ACTION_BASE + 3;
    /**
     * Offset 4 has no constant.
     */
    int ACTION_CATEGORIES_XML = ACTION_BASE + 5;
    int ACTION_SONGS_XML = ACTION_BASE + 6;
    int ACTION_UNUSED = ACTION_BASE + 7;
    int ACTION_TEXT = ACTION_BASE + 8;
    int ACTION_M3U = ACTION_BASE + 9;
    int ACTION_CHUNKED = ACTION_BASE + 10;
    int ACTION_STREAM_CHUNK = ACTION_BASE + 11;
    int ACTION_STREAM_END = ACTION_BASE + 12;
    int ACTION_CLOSE = ACTION_BASE + 13;
    int ACTION_BODY_BYTES = ACTION_BASE + 14;
    int ACTION_BODY_END = ACTION_BASE + 15;
    int ACTION_LENGTH = ACTION_BASE + 16;
    int ACTION_END = ACTION_BASE + 17;
}
