/*
 * Wraps an int of flag bits that callers test, set and clear by mask, and copies by value through
 * the copy constructors and clone. Equality and the hash code both come from the int alone.
 */
package qnext.external.services.lib.data.simple;

import java.io.Serializable;

/**
 * An <code>int</code> based bitmask (not <code>byte[]</code>).
 */
public final class KBitmaskInt
		implements Serializable, Cloneable
{
	private int bits;

	/** 0x00 */
	public KBitmaskInt()
	{
		bits = 0;
	}

	/** 32 bits */
	public KBitmaskInt(int bitmask)
	{
		bits = bitmask;
	}
	
	public KBitmaskInt(KBitmaskInt bitmask)
	{
		this.setMask(bitmask);
	}
	
	/** 
	 * Copies the mask, then sets setBits and clears clearBits.
	 */
	public KBitmaskInt(KBitmaskInt bitmask, int setBits, int clearBits)
	{
		// Clearing is applied after setting, so a bit named in both masks ends up cleared; e.g.
		// bits 1010, set 0101, clear 0011 gives 1111 & 1100 = 1100.
		this.bits = (bitmask.bits | setBits) & ~clearBits;
	}
	
	public synchronized void setMask(KBitmaskInt bitmask)
	{
		this.bits = bitmask.bits;
	}

	public synchronized boolean isBitSet(int testValue)
	{
		return isSet(this.bits, testValue);
	}

	public static final boolean isSet(int bitmask, int testValue)
	{
		// True when any bit of testValue is set, not only when all of them are: mask 0100 tested
		// against 0110 gives true.
		return (0 != (bitmask & testValue));
	}

	public synchronized void setBit(boolean onOrOff, int testValue)
	{
		if (onOrOff)
		{
			bits |= testValue;
		}
		else
		{
			// A false flag clears every bit named in testValue and leaves the rest untouched.
			bits &= ~testValue;
		}
	};

	public String toString()
	{
		return Integer.toBinaryString(bits);
	}
	
	// @see java.lang.Object#clone()
	public synchronized Object clone()
	{
		return new KBitmaskInt(bits);
	}
	
	/**
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object rhs)
	{
	  if (this == rhs)
	  {
	    return true;
	  }
	  
	  if (false == (rhs instanceof KBitmaskInt))
	  {
	    return false;
	  }
	  
	  KBitmaskInt arhs = (KBitmaskInt)rhs;
	  
	  if (this.bits != arhs.bits)
	  {
	    return false;
	  }

	  return true;
	}

	public int hashCode()
	{
		return bits;
	}

	public int getBitmask()
	{
		return bits;
	}
}
