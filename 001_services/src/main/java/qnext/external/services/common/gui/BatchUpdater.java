/*
 * Queues item inserts and index removals from any thread and applies them in batches through the
 * inherited ThrottledRunner, whose task is this object itself. Each queue call takes the object
 * lock and triggers the runner, so a burst of calls ends in one run(). run() first does any
 * pending rebuild, then applies every queued insert, then every queued removal, and reports each
 * one through the abstract callbacks before onFinished. The items list holds Integer positions
 * kept in ascending order by binary search. Subclasses turn these callbacks into changes to their
 * own view.
 */
package qnext.external.services.common.gui;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

public abstract class BatchUpdater extends ThrottledRunner implements Runnable
{
    final static public int NO_INDEX = -1;
    final static protected boolean DEFAULT_FLAG = false;

    /**
     * Both queues and items are Vectors with an initial capacity of 100 that grow by 1000 at a
     * time.
     */
    private final List        pendingInserts  = new Vector( 100, 1000 );
    private final List        pendingRemovals = new Vector( 100, 1000 );
    protected final List      items           = new Vector( 100, 1000 );

    /**
     * Set by clearAll and cleared only after rebuild() has run.
     */
    private boolean needsRebuild;

    static private class PendingEntry
    {
        final private Object  item;
        final private int     index;

        public PendingEntry( Object item, int index )
        {
            this.item  = item;
            this.index = index;
        }
    }

    public BatchUpdater()
    {
        // Makes run() the throttled task, so every trigger() ends up here.
        setTask( this );
    }

    public synchronized void scheduleInsert( Object item, int index )
    {
        pendingInserts.add( new PendingEntry( item, index ) );
        this.trigger();
    }

    public synchronized void scheduleRemove( int index )
    {
        pendingRemovals.add( new Integer( index ) );
        trigger();
    }

    public synchronized void clearAll()
    {
        pendingInserts.clear();
        items.clear();
        // Queued removals are kept; only inserts and the current items are dropped.
        needsRebuild = true;
        trigger();

        // On the event thread the rebuild happens now instead of waiting for the next throttled
        // run.
        if( true == SwingUtilities.isEventDispatchThread() )
        {
            rebuildIfNeeded();
        }
    }

    /**
     * Inserts the value into the sorted list. Returns the new position, or a negative
     * value derived from the existing position when the value is already present.
     */
    protected int findOrInsert( Integer value )
    {
        final int found = Collections.binarySearch( items, value );

        if( 0 <= found )
        {
            // A found slot of 3 returns -4, which run() turns back into 3 for onUpdate; 0 returns
            // -1, so every hit is negative.
            return( -found - 1 );
        }

        // Decodes the insertion point: for items [0,1,2] and value 5 the search gives -4, so the
        // value goes in at 3.
        final int index = -found - 1;

        items.add( index, value );

        return( index );
    }

    protected int removeIndex( Integer value )
    {
        int index = Collections.binarySearch( items, value );

        if( 0 <= index )
        {
            items.remove( index );
        }

        return( index );
    }

    protected int itemAt( int nItem )
    {
        return( (Integer)items.get( nItem ) );
    }

    protected void removeAt( int nItem )
    {
        items.remove( nItem );
    }

    public void dump()
    {
        System.out.println();
        Iterator iter = items.iterator();
        while( true == iter.hasNext() )
        {
            Integer value = (Integer)iter.next();
            System.out.print( "" + value.intValue() + " " );
        }
        System.out.println();
    }

    protected void rebuildIfNeeded()
    {
        if( true == needsRebuild )
        {
            rebuild();
            needsRebuild = false;
        }
    }

    public synchronized void run()
    {
        rebuildIfNeeded();

        Iterator iter = pendingInserts.iterator();

        while( true == iter.hasNext() )
        {
            PendingEntry entry = (PendingEntry)iter.next();

            int index = entry.index;

            if( NO_INDEX == index )
            {
                // NO_INDEX becomes the current size, which is never present in a gap-free list
                // such as [0,1,2], so it appends as a new insert.
                index = items.size();
            }

            final int result = findOrInsert( new Integer( index ) );

            if( 0 <= result )
            {
                onInsert( entry.item, result );
            }
            else
            {
                onUpdate( entry.item, -result - 1 );
            }
        }

        pendingInserts.clear();

        iter = pendingRemovals.iterator();

        while( true == iter.hasNext() )
        {
            int index = removeIndex( (Integer)iter.next() );

            // -1 means the value is below every entry or the list is empty; the last position is
            // reported instead.
            if( -1 == index )
            {
                index = items.size() - 1;
            }

            onRemove( index );
        }

        pendingRemovals.clear();

        // Called even when both queues were empty.
        onFinished();
    }

    abstract protected void rebuild();
    abstract protected void onUpdate( Object item, int nEntry );
    abstract protected void onInsert( Object value, int index );
    abstract protected void onRemove( int index );
    protected void onFinished()  { }
}
