/*
 * Produces time-based Duid values whose low byte is a checksum over the other seven bytes. next
 * packs a caller-supplied byte, a per-second repeat count, the seconds since a fixed epoch and two
 * flag bits into one long, then XORs in the checksum. verify recomputes that checksum and compares
 * it with the low byte. The counter and clock are shared statics, and next and checksum are static
 * synchronized, so concurrent callers are serialized on the class.
 */
package qnext.external.services.common.data;

import java.util.GregorianCalendar;

public class DuidGenerator
{
    // -------------------------------------------------------------------------
    // Nested classes: (1) SequenceCounter
    // -------------------------------------------------------------------------

    protected static class SequenceCounter
    {
        private long lastValue;
        private int repeatCount;

        /**
         * @param value 
         * @return repeat count for this value
         */
        synchronized public int countRepeats( long value )
        {
            // Returns 0 the first time a value is seen and 1, 2, ... for each immediate repeat;
            // e.g. calls with 5, 5, 5, 6 give 0, 1, 2, 0, because only the last value is
            // remembered.
            if ( value != this.lastValue )
            {
                this.lastValue = value;
                this.repeatCount = 0;
            }
            else
            {
                ++this.repeatCount;
            }
            return this.repeatCount;
        }
    }
    
    // -------------------------------------------------------------------------
    // Nested classes: (2) EpochClock
    // -------------------------------------------------------------------------

    protected static class EpochClock
    {
        private long epoch;
        
        public EpochClock()
        {
            // The epoch is a fixed calendar date in the default time zone; elapsedSeconds divides
            // the millisecond difference by 1000 to get whole seconds.
            GregorianCalendar calendar = new GregorianCalendar( 2002, 0, 1 );
            this.epoch = calendar.getTimeInMillis();
        }
        
        public long elapsedSeconds()
        {
            long now = System.currentTimeMillis();
            long dt = now - this.epoch;
            return dt / 1000L;
        }
    }
    
    // -------------------------------------------------------------------------
    // Static variables
    // -------------------------------------------------------------------------
    
    private static final SequenceCounter counter = new SequenceCounter();
    private static int[] primes = new int[]{ 2, 3, 5, 7, 11, 13, 17, };
    
    private static final int PRIME_COUNT = 8;

    private static final int CHECK_SHIFT = 8;
    private static final int SEQUENCE_SHIFT = 16;

    private static final int SEQUENCE_MASK_BITS = 30;
    private static final int FLAG_A = 1;
    private static final int FLAG_B = 1;

    private static final long SEQUENCE_MASK = (1l << SEQUENCE_MASK_BITS) - 1;
    private static final long FLAG_ONE = 1 * FLAG_A;
    private static final long FLAG_TWO = 1 * FLAG_B;

    protected static final EpochClock clock = new EpochClock();
    
    protected DuidGenerator() {}
    
    /** 
     * @return the next duid in sequence. the seq num will be 0
     */
    final public static synchronized Duid next()
    {
        return next( (byte)0x0 );
    }

    /** 
     * @param seqNum 
     * @return the next duid in sequence with the given seq num
     */
    final public static synchronized Duid next( final byte seqNum )
    {
        long timestamp = DuidGenerator.clock.elapsedSeconds();
        if ( 0l == timestamp )
        {
            // Keep the timestamp non-zero
            ++timestamp;
        }
        // The counter sees the timestamp cut to its 30 stored bits, so identifiers made in the
        // same second get distinct sequence numbers.
        int sequence = DuidGenerator.counter.countRepeats( timestamp & DuidGenerator.SEQUENCE_MASK );

        // Layout from the low bits: checksum, seq num, sequence, timestamp and two flag bits
        int initial = 0;
        int flagOne = 0;
        int flagTwo = 0;
        int shift = 0;
        long result = initial;
        shift += CHECK_SHIFT;
        result = result + ((long) (seqNum & 0xff) << shift);
        shift += CHECK_SHIFT;
        result = result + ((long) sequence << shift);
        shift += DuidGenerator.SEQUENCE_SHIFT;
        // Bit positions: seqNum at 8, sequence at 16, timestamp at 32 through 61, flags at 62 and
        // 63, leaving bits 0 to 7 zero for the checksum.
        result = result + ((timestamp & SEQUENCE_MASK) << shift);
        shift += DuidGenerator.SEQUENCE_MASK_BITS;
        result = result + ((flagOne & FLAG_ONE) << shift);
        shift += FLAG_A;
        result = result + ((flagTwo & FLAG_TWO) << shift);
        shift += FLAG_B;

        // Bits 0 to 7 are still zero, so the XOR stores the checksum there; e.g. seqNum 1,
        // sequence 0 and timestamp 1 give 0x100000100, whose bytes 1 and 4 are 1, so the checksum
        // is 2*1 + 7*1 = 9 and the Duid is 0x100000109.
        long hash = checksum( result );
        result = result ^ hash;
        return new Duid( result );
    }

    final private static synchronized int checksum( long input )
    {
        int checksum = 0;
        long remainder = input;
        // Shifting before each read skips the low byte, so bytes 1 through 7 are weighted by the
        // seven primes and the checksum never depends on the byte it is stored in.
        int maxCount = (CHECK_SHIFT - 1 < DuidGenerator.primes.length)?CHECK_SHIFT - 1:DuidGenerator.primes.length;
        for ( int x = 0; x < maxCount; x++ )
        {
            remainder = remainder >> CHECK_SHIFT;
            checksum += DuidGenerator.primes[ x ] * (int) (remainder & 0Xff);
        }
        checksum = checksum & 0Xff;
        
        return checksum;
    }

    /** 
     * @param input 
     * @return true if the checksum of the duid is valid
     */
    public final boolean verify( final Duid input )
    {
        // Recomputing over a finished Duid gives the value next stored, because checksum ignores
        // the low byte.
        final long inputL = input.longValue();
        final long calculatedChecksum = DuidGenerator.checksum( inputL );
        return calculatedChecksum == (inputL & 0xff);
    }
}
