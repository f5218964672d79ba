package qnext.external.services.common;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.lib.external.util.indexing.Bits;

/**
 * The environment of this process for node type ids: the source field that prefixes every tuid
 * built here, and the builder that hands out the type values.
 */
public final class TuidEnvironment implements Context
{
	/** Width of the source field of a tuid */
	public static final int SOURCE_BITS = 4;

	private static TuidEnvironment instance;

	/**
	 * The source value 0 goes into every tuid built in this process.
	 */
	private final Source source = new Source(0);
	private Tuid.TuidBuilder tuidBuilder;
	/**
	 * The builder is fetched on each call, so it is created lazily under the lock.
	 */
	private final TuidAllocator allocator = new TuidAllocator() {
		public Tuid allocate(DataTreeNode node, Tuid.Serial serial) {
			return getTuidBuilder().createFromDescriptor(node, serial);
		}
	};

	private TuidEnvironment()
	{
	}

	public static synchronized TuidEnvironment getInstance()
	{
		if (null == instance) {
			instance = new TuidEnvironment();
		}
		return instance;
	}

	/**
	 * Synchronized so that concurrent first calls build only one builder.
	 */
	public synchronized Tuid.TuidBuilder getTuidBuilder()
	{
		if (null == tuidBuilder) {
			tuidBuilder = new Tuid.TuidBuilder(source);
		}
		return tuidBuilder;
	}

	public TuidAllocator getTuidAllocator()
	{
		return allocator;
	}

	/**
	 * The source field of the tuids built in this environment.
	 */
	public static final class Source
	{
		private final long value;

		public Source(long value)
		{
			this.value = value;
		}

		public Bits.SizedValue getValue()
		{
			// Four bits hold the values 0 to 15.
			return new Bits.SizedValue(value, SOURCE_BITS);
		}
	}
}
