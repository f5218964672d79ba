package qnext.external.services.lib.external.util.bitfield;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules the node identifiers rest on: a bit field of any layout is read at the byte width of
 * its bit width.
 */
public class BitFieldTest
{
	/** Widths 4 and 8 joined give 0xa5c at width 12, printed as a two-byte value. */
	@Test
	public void concatenatedFieldPrintsItsValue()
	{
		SizedBitField joined = SizedBitField.concat(new BitField[] { new SizedBitField(0xa, 4), new SizedBitField(0x5c, 8) });
		assertEquals("2652", joined.toString());
	}
}
