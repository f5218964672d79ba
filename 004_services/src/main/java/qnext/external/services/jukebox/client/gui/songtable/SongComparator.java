package qnext.external.services.jukebox.client.gui.songtable;

import qnext.external.services.common.gui.table.sort.SortComparator;
import qnext.external.services.jukebox.client.control.PlaybackCodes;

/**
 * Comparator used to sort song list.
 *
 */
public class SongComparator extends SortComparator
{
	public SongComparator()
	{
		super();
	}
	
	/**
	 * Sort the two row objects according to the sort column in
	 * ascending or descending mode contained in the superclass.
	 */
	public int compare(Object t1, Object t2)
	{	
		// Rows are read through the PlaybackCodes interface, whose getters SongRow maps to column
		// text.
		PlaybackCodes ts1 = (PlaybackCodes)t1;
		PlaybackCodes ts2 = (PlaybackCodes)t2;
		
		// Descending order just negates the result, so equal rows stay equal.
		int mult = ascending ? 1 : -1;
		
		int retVal = 0;
		
		// Unknown columns, including the live column 5, compare as equal.
		switch (sortColumn)
		{
			case 0:
				retVal = compareTitle(ts1, ts2);
				break;
				
			case 1: 
				retVal = compareArtist(ts1, ts2);
				break;
			
			case 2:
				retVal = compareAlbum(ts1, ts2);	
				break;
							
			case 3:
				retVal = compareGenre(ts1, ts2);
				break;
			
			case 4:
				retVal = compareDuration(ts1, ts2);
				break;
		}
		return retVal * mult;
	}
	
	/**
	 * Compares s1 to s2; a null value sorts before any other value.
	 */
	private static int compareStrings(String s1, String s2)
	{
		// Two nulls are equal; a single null sorts first. Comparison is case sensitive.
		if ((null == s1) || (null == s2))
		{
			if (s1 == s2)
			{
				return 0;
			}
			if (null == s1)
			{
				return -1;
			}
			else
			{
				return 1;
			}
		}
		return s1.compareTo(s2);
	}

	/**
	 * Compares the title column.
	 */
	private int compareTitle(PlaybackCodes ts1, PlaybackCodes ts2)
	{
		String title1 = ts1.getTitle();
		String title2 = ts2.getTitle();
		return compareStrings(title1, title2);
	}
	
	/**
	 * Compares the artist column.
	 */
	private int compareArtist(PlaybackCodes ts1, PlaybackCodes ts2)
	{
		// A defaulted artist is read as an empty string, so it sorts first.
		String artist1 = ts1.getKnownArtist();
		String artist2 = ts2.getKnownArtist();
		return compareStrings(artist1, artist2);		
	}

	/**
	 * Compares the album column.
	 */
	private int compareAlbum(PlaybackCodes ts1, PlaybackCodes ts2)
	{		
		// Defaulted albums are read as empty strings.
		String album1 = ts1.getKnownAlbum();
		String album2 = ts2.getKnownAlbum();
		return compareStrings(album1, album2);
	}
	
	/**
	 * Compares the genre column.
	 */
	private int compareGenre(PlaybackCodes ts1, PlaybackCodes ts2)
	{
		// Defaulted genres are read as empty strings.
		String genre1 = ts1.getKnownGenre();
		String genre2 = ts2.getKnownGenre();
		return compareStrings(genre1, genre2);
	}
	private int compareDuration(PlaybackCodes ts1, PlaybackCodes ts2)
	{
		// Duration is compared as text, so "10:00" sorts before "9:00".
		String duration1 = ts1.getDuration();
		String duration2 = ts2.getDuration();
		return compareStrings(duration1, duration2);
	}

}
