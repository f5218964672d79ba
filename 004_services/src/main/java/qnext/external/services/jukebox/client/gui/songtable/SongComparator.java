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
		// In SongRow the error text is the title column.
		String header1 = ts1.getErrorText();
		String header2 = ts2.getErrorText();
		return compareStrings(header1, header2);
	}
	
	/**
	 * Compares the artist column.
	 */
	private int compareArtist(PlaybackCodes ts1, PlaybackCodes ts2)
	{
		// Paused text is the artist, with a defaulted value read as an empty string so it sorts
		// first.
		String header1 = ts1.getPausedText();
		String header2 = ts2.getPausedText();
		return compareStrings(header1, header2);		
	}

	/**
	 * Compares the album column.
	 */
	private int compareAlbum(PlaybackCodes ts1, PlaybackCodes ts2)
	{		
		// Playing text is the album, with defaulted values as empty strings.
		String playing1 = ts1.getPlayingText();
		String playing2 = ts2.getPlayingText();
		return compareStrings(playing1, playing2);
	}
	
	/**
	 * Compares the genre column.
	 */
	private int compareGenre(PlaybackCodes ts1, PlaybackCodes ts2)
	{
		// Ended text is the genre, with defaulted values as empty strings.
		String ending1 = ts1.getEndedText();
		String ending2 = ts2.getEndedText();
		return compareStrings(ending1, ending2);
	}
	private int compareDuration(PlaybackCodes ts1, PlaybackCodes ts2)
	{
		// Duration is compared as text, so "10:00" sorts before "9:00".
		String default1 = ts1.getDefaultText();
		String default2 = ts2.getDefaultText();
		return compareStrings(default1, default2);
	}

}
