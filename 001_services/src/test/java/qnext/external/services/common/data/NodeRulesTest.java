package qnext.external.services.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.common.cache.Cacheable;
import qnext.external.services.common.data.treenode.NodeIdentity;
import qnext.external.services.lib.io.binary.ByteInputStream;
import qnext.external.services.lib.io.binary.DataReader;

/**
 * Node identities on the wire and in the cache.
 */
public class NodeRulesTest
{
	/**
	 * NodeType 77 is used only by this test; the read-back check below needs this exact instance.
	 */
	static final NodeType PHOTO = new NodeType(77);

	@Test
	public void identitiesTravelAndAreCheckedOnTheWay() throws IOException
	{
		NodeIdentity id = new NodeIdentity(PHOTO, new NodeKey(123456789012345678L), new NodeVersion(3));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		id.writeTo(new DataOutputStream(bytes));
		DataReader in = new DataReader(new ByteInputStream(bytes.toByteArray()));
		// The peek must not consume the identity, because the read that follows takes the same
		// bytes from the same reader.
		NodeIdentity peeked = NodeIdentity.peekNodeIdentity(in);
		NodeIdentity read = NodeIdentity.readNodeIdentity(in);
		assertEquals(id, peeked);
		assertEquals(id, read);
		// The test requires the very PHOTO instance back, not just an equal type.
		assertTrue(PHOTO == read.getTuid());
		assertEquals("123456789012345678", read.getDuid().toString());
		// With the same key, version 2 must sort before version 3.
		assertTrue(new NodeData(read.getDuid(), new NodeVersion(2)).compareTo(read.getNodeData()) < 0);
		NodeIdentity other = new NodeIdentity(new NodeType(78));
		try
		{
			// An identity fixed to type 78 must reject bytes written for type 77 with an
			// IllegalStateException that names the Tuid.
			other.readFrom(new DataReader(new ByteInputStream(bytes.toByteArray())));
			// Reached only if no exception was thrown.
			assertTrue(false);
		}
		catch(IllegalStateException e)
		{
			assertTrue(e.getMessage().contains("Tuid"));
		}
	}

	/**
	 * A cache entry holding one long.
	 */
	static class Entry implements Cacheable
	{
		long value;

		public CacheKey getCacheKey()
		{
			// Every Entry reports key 42, so a fresh Entry passed to get finds the one that was
			// put.
			return new NodeKey(42);
		}

		public void writeTo(DataOutputStream out) throws IOException
		{
			out.writeLong(value);
		}

		public void readFrom(DataReader in) throws IOException
		{
			value = in.readLong();
		}
	}

	@Test
	public void theCacheKeepsEntriesOnDisk() throws IOException
	{
		File dir = Files.createTempDirectory("cache").toFile();
		Entry e = new Entry();
		e.value = 99;
		// Each step opens a new Cache over the same directory, so every result must come from
		// disk.
		new Cache(dir).put(e);
		Entry back = new Entry();
		assertTrue(new Cache(dir).get(back));
		assertEquals(99, back.value);
		new Cache(dir).remove(new NodeKey(42));
		assertFalse(new Cache(dir).get(back));
		assertTrue(new Cache(dir).dump(back).endsWith("(missing)"));
		PropertyMap p = new PropertyMap();
		p.put("Width [Pixels]", "640");
		assertEquals(640, p.requireInt("Width [Pixels]"));
		// getLong falls back to the default for an absent key, and getString gives null.
		assertEquals(-1L, p.getLong("Size [Bytes]", -1L));
		assertNull(p.getString("Name"));
	}
}
