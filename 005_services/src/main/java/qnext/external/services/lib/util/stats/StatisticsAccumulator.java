package qnext.external.services.lib.util.stats;

/**
 * Counts elements and their sizes, in all and for a part of them.
 */
public abstract class StatisticsAccumulator {

    protected int count;
    protected int partialCount;
    protected long partialSize;
    protected long totalSize;

    /**
     * The base class never reads stateCode; what it means is left to each subclass.
     */
    public abstract void accumulate(Object element, int stateCode);

    public abstract void reset();

    public int getCount() {
        return count;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
