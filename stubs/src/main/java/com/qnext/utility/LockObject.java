package com.qnext.utility;

/**
 * Stand-in for the host client: a lock one thread holds at a time (the holder may take it again).
 */
public class LockObject
{
    private Thread owner;
    private int count;

    public synchronized void waitForLock()
    {
        while (owner != null && owner != Thread.currentThread())
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
        }
        owner = Thread.currentThread();
        count++;
    }

    public synchronized void releaseLock()
    {
        if (owner == Thread.currentThread() && --count == 0)
        {
            owner = null;
            notifyAll();
        }
    }
}
