/*
 * Holds a set of int bit flags whose copy, test and set operations are synchronized on the
 * instance. Copying, cloning, equality and the hash code all come from that single int value.
 */
package qnext.external.services.lib.flag;

import java.io.Serializable;

public final class BitFlags implements Serializable, Cloneable
{
    public BitFlags()
    {
        value = 0;
    }

    public BitFlags(int val)
    {
        value = val;
    }

    public BitFlags(BitFlags other)
    {
        copyFrom(other);
    }

    /**
     * Starts from the bits of flag, turns on stfOn and then clears stfOff, so a bit named in both
     * ends up cleared; for example, 0101 with on 0010 and off 0100 gives 0011.
     */
    public BitFlags(BitFlags flag, int stfOn, int stfOff)
    {
        value = flag.value;
        value = flag.value | stfOn;
        value = value & ~stfOff;
    }

    public synchronized void copyFrom(BitFlags other)
    {
        value = other.value;
    }

    public synchronized boolean hasFlag(int flag)
    {
        return (BitFlags.anyBitSet(value, flag));
    }

    /**
     * This is true if any of the bits in flag is set in target, not only when all of them are; for
     * example, 0100 against 0110 is true.
     */
    public final static boolean anyBitSet(int target, int flag)
    {
        return (0 != (target & flag));
    }

    public synchronized void setFlag(boolean on, int flag)
    {
        if(on){
            value |= flag;
        }
        else{
            value &= ~flag;
        }
    }

    public String toString(){
        return Integer.toBinaryString(value);
    }

    public synchronized Object clone()
    {
        return new BitFlags(value);
    }

    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(!(o instanceof BitFlags)) return false;

        final BitFlags f = (BitFlags) o;

        if(value != f.value) return false;

        return true;
    }

    public int hashCode()
    {
        return value;
    }

    public int getValue()
    {
        return value;
    }

    private int value = 0;
}
