/*
 * Orders chat users by display name, ignoring case, and breaks ties by ascending sort key; for
 * example "bob" with key 7 and "Bob" with key 3 gives a positive result.
 */
package qnext.external.services.gtc.client.gui.userlist;

import java.util.Comparator;

import qnext.external.services.gtc.common.core.GtcItem;

final class UserComparator implements Comparator
{
	private int compareNames(String a, String b)
	{
		return a.compareToIgnoreCase(b);
	}

	private int compareInts(int a, int b)
	{
		return ((a < b) ? -1 : ((a == b) ? 0 : 1));
	}
	
	public int compareUsers(GtcItem a, GtcItem b)
	{
		int diff = compareNames(a.getDisplayName(), b.getDisplayName());
		if (diff == 0)
			diff = compareInts(a.getSortKey(), b.getSortKey());
		return diff;
	}

	public int compare(Object a, Object b)
	{
		return this.compareUsers( (GtcItem)a, (GtcItem)b );
	}
}
