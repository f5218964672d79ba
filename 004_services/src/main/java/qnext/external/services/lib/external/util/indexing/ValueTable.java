package qnext.external.services.lib.external.util.indexing;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import qnext.external.services.lib.external.util.bitfield.BitField;
import qnext.external.services.lib.external.util.bitfield.BitValue;

/**
 * Hands out the values of a field of fixed bit width: a value is either reserved directly or
 * given to a name, each value at most once.
 */
public class ValueTable
{
	private final int bitCount;
	private final BitSet used = new BitSet();
	private final Map byName = new HashMap();

	public ValueTable(int bitCount)
	{
		this.bitCount = bitCount;
	}

	public int getBitCount()
	{
		return bitCount;
	}

	/**
	 * Reserves the value unless it is out of range or already given to a name; reserving a
	 * reserved value again keeps it reserved.
	 * @return the value itself when reserved, else the lowest free value (left free)
	 */
	public synchronized Long reserve(BitValue value)
	{
		long wanted = ((BitField) value).getBits();
		// A value already given to a name cannot be reserved directly; a value reserved directly
		// can be reserved again.
		if (wanted >= 0 && wanted < capacity() && false == byName.containsValue(Long.valueOf(wanted))) {
			used.set((int) wanted);
			return Long.valueOf(wanted);
		}
		// A refused value returns the lowest free one without reserving it.
		return Long.valueOf(nextFree());
	}

	/**
	 * @return the value of the name, reserving the lowest free value the first time it is asked
	 */
	public synchronized BitValue valueFor(String name)
	{
		Long index = (Long) byName.get(name);
		if (null == index) {
			// A name keeps its first value for the life of the table.
			index = Long.valueOf(nextFree());
			used.set(index.intValue());
			byName.put(name, index);
		}
		return new Bits.SizedValue(index.longValue(), bitCount);
	}

	private long capacity()
	{
		// For example, 8 bits give 256 values, 0 to 255.
		return 1L << bitCount;
	}

	private long nextFree()
	{
		int index = used.nextClearBit(0);
		// Thrown once every value is taken, for example after 0 to 3 with 2 bits.
		if (index >= capacity()) {
			throw new IllegalStateException("No free value left in " + bitCount + " bits");
		}
		return index;
	}
}
