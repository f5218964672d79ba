/*
 * Static helpers that read MP3 tags and length through Mp3FileReader, copy one nominal bitrate
 * into three AudioKeys entries, and test a stream's first bytes for an MP3 signature. readTags and
 * readLength each build a new reader on the given file. They turn its format, parse and I/O
 * exceptions into a logged warning and a fallback value: null or -1.
 */
package qnext.external.services.lib.audio.file.mp3;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.audio.file.AudioKeys;
import qnext.external.services.lib.audio.file.mp3.reader.Mp3FileReader;
import qnext.external.services.lib.audio.file.mp3.reader.Mp3ParseException;
import qnext.external.services.lib.audio.file.mp3.reader.Mp3FormatException;

public class Mp3InfoParser
{
    public static Map readTags( RandomAccessFile file )
    {
        try
        {
            return new Mp3FileReader( file).getTags();
        }
        catch( Mp3FormatException f )
        {
            Debug.logException( f, Debug.ErrorLevel.WARNING );
        }
        catch( IOException e )
        {
            Debug.logException( e, Debug.ErrorLevel.WARNING );
        }
        catch( Mp3ParseException e )
        {
            Debug.logException( e, Debug.ErrorLevel.WARNING );
        }
        return null;
    }

    /**
     * Looks up the Integer stored under BITRATE_NOMINAL_KEY in nominalBitrate and writes it, as
     * one Long, to the max, nominal and min bitrate keys of map. When the key is absent, map is
     * left unchanged.
     */
    public static void copyBitrate( Map map, Map nominalBitrate )
    {
        Integer bitrateInt = (Integer) nominalBitrate.get( BITRATE_NOMINAL_KEY );

        if( bitrateInt != null )
        {
            Long bitrate = new Long( bitrateInt.longValue() );

            map.put( AudioKeys.KEY_MAX_BITRATE, bitrate );
            map.put( AudioKeys.KEY_NOMINAL_BITRATE, bitrate );
            map.put( AudioKeys.KEY_MIN_BITRATE, bitrate );
        }
    }

    public static long readLength( RandomAccessFile file )
    {
        try
        {
            return new Mp3FileReader( file).getLength();
        }
        catch( Mp3FormatException f )
        {
            Debug.logException( f, Debug.ErrorLevel.WARNING );
        }
        catch( IOException e )
        {
            Debug.logException( e, Debug.ErrorLevel.WARNING );
        }
        catch( Mp3ParseException e )
        {
            Debug.logException( e, Debug.ErrorLevel.WARNING );
        }
        return -1L;
    }

    /**
     * Consumes three bytes from the stream, so a caller that needs them again must mark or reopen
     * it. A read of fewer than three bytes, or an I/O error, gives false.
     */
    public static boolean hasMp3Signature( InputStream stream )
    {
        byte[] header = new byte[3];

        try
        {
            if( stream.read( header ) != header.length )return false;
            // MPEG frame sync
            if( header[0] == ( byte ) 0xFF && (header[1] & ( byte ) 0xE0) == ( byte ) 0xE0 )
            {
                // Example: the bytes FF FB match, since FB has its top three bits set.
                return true;
            }
            // ID3v2 tag
            else if( header[0] == 'I' && header[1] == 'D' && header[2] == '3' )
            {
                return true;
            }
            else return false;
        }

        catch( IOException e )
        {
            return false;
        }
    }

    private static final String BITRATE_NOMINAL_KEY = "mp3.bitrate.nominal.bps";
}
