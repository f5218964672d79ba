package qnext.external.services.sphoto.base.data.change;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Album entries sorted by category, under a title that says what they are (deleted, kept...).
 */
public class ChangeSet
{
	private final String title;
	/**
	 * LinkedHashMap keeps categories in the order first added, which getCategories and toString
	 * follow.
	 */
	private final Map categories = new LinkedHashMap();

	public ChangeSet(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void addCategory(String category)
	{
		// An existing category keeps its list and entries.
		if(false == categories.containsKey(category))
		{
			categories.put(category, new ArrayList());
		}
	}

	public void add(String category, Object entry)
	{
		addCategory(category);
		((List)categories.get(category)).add(entry);
	}

	public void addAll(String category, Collection entries)
	{
		addCategory(category);
		((List)categories.get(category)).addAll(entries);
	}

	/**
	 * The entries of the category; empty when there is none.
	 */
	public List get(String category)
	{
		List entries = (List)categories.get(category);
		// The empty list for a missing category is not stored, so adding to it changes nothing; a
		// present category's own list is returned.
		return null == entries ? new ArrayList() : entries;
	}

	public Collection getCategories()
	{
		// The live key set: categories added later show in it.
		return categories.keySet();
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer(title);
		for(Iterator it = categories.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry)it.next();
			// Each list prints as "[entry, entry]".
			sb.append("\n").append(e.getKey()).append(": ").append(e.getValue());
		}
		return sb.toString();
	}
}
