package qnext.external.services.lib.util.flags;

/**
 * A set of bit flags.
 */
public class FileFlags
{
	private int bits;

	public void set(boolean value, int flag)
	{
		bits = value ? (bits | flag) : (bits & ~flag);
	}

	public boolean has(int flag)
	{
		// True only when every bit of flag is set: has(3) needs both 1 and 2.
		return flag == (bits & flag);
	}

	public int getBits()
	{
		return bits;
	}
}
