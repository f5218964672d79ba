/*
 * Plain holder for the album, genre, title and artist strings and the picture and thumbnail bytes
 * of a tag. Each setter stores the reference it is given, and each getter returns it. Id3TagWriter
 * passes any single text field through the artist slot.
 */
package qnext.external.services.lib.audio.file.mp3.id3;

/**
 * Text and picture values of an ID3 tag.
 */
public class Id3TagValues
{
    public Id3TagValues()
    {}

    public void setAlbum( String alb )
    {
        album = alb;
    }

    public String getAlbum()
    {
        return album;
    }

    public void setGenre( String g )
    {
        genre = g;
    }

    public void setPicture( byte[] p )
    {
        picture = p;
    }

    public String getGenre()
    {
        return genre;
    }

    public byte[] getPicture()
    {
        return picture;
    }

    public void setTitle( String t )
    {
        title = t;
    }

    public String getTitle()
    {
        return title;
    }

    public void setArtist( String a )
    {
        artist = a;
    }

    public void setThumbnail( byte[] t )
    {
        thumbnail = t;
    }

    public String getArtist()
    {
        return artist;
    }

    public byte[] getThumbnail()
    {
        return thumbnail;
    }

    /**
     * All fields start null, meaning unset; they are protected so subclasses can reach them
     * directly.
     */
    protected String album = null;
    protected String genre = null;
    protected byte[] picture = null;
    protected String title = null;
    protected String artist = null;
    protected byte[] thumbnail = null;

}
