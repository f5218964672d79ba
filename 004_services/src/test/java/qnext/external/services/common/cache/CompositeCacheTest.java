package qnext.external.services.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

import qnext.external.services.lib.io.binary.DataReader;

/**
 * The rules the node cache of a jukebox server rests on: a part keeps no more entries than its
 * capacity, dropping the oldest, and a node older than its factory's cost is not read back.
 */
public class CompositeCacheTest
{
	/** A node that caches one number under a key. */
	static class Item implements CachedNode
	{
		final String key;
		int value;

		Item(String key, int value)
		{
			this.key = key;
			this.value = value;
		}

		public CacheKey getCacheKey() { return new CacheKey() { public String toString() { return key; } }; }
		public void writeTo(DataOutputStream out) throws IOException { out.writeInt(value); }
		public void readFrom(DataReader in) throws IOException { value = in.readInt(); }
	}

	static CompositeCache.Factory factory(final long validFor)
	{
		return new CompositeCache.Factory()
		{
			public String getPrefix() { return null; }
			public void setPrefix(String prefix) { }
			public CacheKey getMediaInfoKeyObject() { return null; }
			// The factory's cost is how long a node stays valid. A negative cost makes every
			// stored node count as expired.
			public long getNodeCost(CachedNode node) { return validFor; }
			public int getCacheCost(CachedNode node) { return 1; }
			public void setName(String name) { }
			public String getName() { return null; }
			public String getNameFor(CacheKey key) { return null; }
		};
	}

	static final CacheKey INFO = new CacheKey() { public String getName() { return "MediaInfo"; } };

	@Test
	public void partKeepsItsCapacityAndDropsExpiredNodes() throws Exception
	{
		File folder = Files.createTempDirectory("lib").toFile();
		CompositeCache cache = new CompositeCache(folder);
		factory(60000).setCache(cache);
		// The part is named by the folder name followed by the name of INFO, and it holds 2
		// entries. After three stores only n2 and n3 remain.
		cache.setCacheCapacity(folder.getName() + "MediaInfo", 2);
		for(int i = 1; i <= 3; i++)
		{
			cache.storeWithSubKey(INFO, new Item("n" + i, i));
		}
		Item item = new Item("n1", 0);
		// n1 was the oldest of three in a part of two, so it was dropped.
		assertFalse(cache.loadWithSubKey(INFO, item));
		item = new Item("n3", 0);
		assertTrue(cache.loadWithSubKey(INFO, item));
		assertEquals(3, item.value);

		// A factory set later replaces the first. With a cost of -1, the n3 stored above now
		// counts as expired.
		factory(-1).setCache(cache);
		assertFalse(cache.loadWithSubKey(INFO, new Item("n3", 0)));
	}
}
