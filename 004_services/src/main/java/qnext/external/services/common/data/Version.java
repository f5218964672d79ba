/*
 * Immutable version number held in a 31-bit BitField, with instances interned through valueOf so
 * that each number read or parsed maps to one shared instance; the stream and string mutators
 * throw instead of changing it.
 */
package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

import qnext.external.services.lib.external.util.bitfield.BitField;
import qnext.external.services.lib.external.util.bitfield.BitField.FieldSize;
import qnext.external.services.lib.external.util.bitfield.BitValue;
import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.io.stream.HashedKey;

public class Version extends BitField
{
	//{{{ Immutable class stuff

	private static final String immutableMessage =
			"DataVersion class is Immutable by design.";

	//}}}

	//{{{ Members

	// 32 bit integer, the 32th is not used, only 31bits are in use
	private static final FieldSize bitFieldSpec = new FieldSize(31);

	private static final HashMap cache = new HashMap();
	private static final Version lookupKey = new Version(0);

	/**
	 * Static fields initialize in text order, so cache and lookupKey above must exist before this
	 * valueOf(0) call uses them.
	 */
	private static final Version ZERO = Version.valueOf(0);
	private static final Version ZERO_COPY = (Version) ZERO.maskCopy();

	private static final HashedKey nullContext = null;

	//}}}

	public static Version getZero()
	{
		return ZERO;
	}

	public static Version getZeroCopy()
	{
		return ZERO_COPY;
	}

	/**
	 * The single lookupKey is overwritten on each call, so the method is synchronized; on a miss
	 * the new instance is stored as its own key and value and returned to later callers.
	 */
	public static synchronized Version valueOf(int n)
	{
		lookupKey.setBits(n);
		Version cached = (Version) cache.get(lookupKey);
		if (null != cached)
			return cached;

		Version v = new Version(n);
		cache.put(v, v);
		return v;
	}

	/**
	 * Example: a version of 3 plus(2) returns valueOf(5).
	 */
	public Version plus(int addend)
	{
		return valueOf(intValue() + addend);
	}

	private Version(int bits)
	{
		super(bits);
	}

	public final BitValue.BitValueBase getLayout()
	{
		return bitFieldSpec;
	}

	public void toByteStream(DataOutputStream dos)
	throws IOException
	{
		super.toByteStream(dos);
	}

	public void fromByteStream(DataReader br)
	throws IOException
	{
		throw new IllegalStateException(immutableMessage);
	}

	public void fromString(String aString)
	{
		throw new IllegalStateException(immutableMessage);
	}

	public static Version parse(String s)
	{
		int i = Integer.parseInt(s);
		return Version.valueOf(i);
	}

	public static Version readFrom(DataReader br) throws IOException
	{
		int i = br.readInt();
		return Version.valueOf(i);
	}
}
