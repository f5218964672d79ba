package qnext.peernode.transfer;

/**
 * Stand-in for the host client: one side's view of a file transfer. Status: {@link #WAITING},
 * {@link #RUNNING} (receiving; the sender's side reads {@link #SENDING}), {@link #PAUSED} and the
 * final {@link #CANCELLED}, {@link #FAILED}, {@link #DONE}; the reason of a failure is {@link #REASON_IO}.
 */
public class FileEvent
{
    public static final int WAITING = 1, RUNNING = 4, SENDING = 5, CANCELLED = 3, PAUSED = 6, FAILED = 10, DONE = 11,
        REASON_IO = 1;
    private static int nextUID;
    final FileTransfer.Job job;
    private final boolean sender;
    private final int uid;

    FileEvent(FileTransfer.Job job, boolean sender)
    {
        this.job = job;
        this.sender = sender;
        synchronized (FileEvent.class)
        {
            uid = ++nextUID;
        }
    }

    public boolean isSender()
    {
        return sender;
    }

    public String getSendPath()
    {
        return job.source.getPath();
    }

    public String getReceivePath()
    {
        return job.target.getPath();
    }

    public String getDestinationPath()
    {
        return job.destination;
    }

    public int getUID()
    {
        return uid;
    }

    public long getSize()
    {
        return job.size;
    }

    public long getBytesProcessed()
    {
        return job.done;
    }

    public long getBytesExisting()
    {
        return job.existing;
    }

    public int getPercent()
    {
        return job.size == 0 ? (job.status == DONE ? 100 : 0) : (int) (100 * job.done / job.size);
    }

    /** Bytes a second since the start. */
    public int getBPS()
    {
        long ms = System.currentTimeMillis() - job.started;
        return ms <= 0 ? 0 : (int) (job.done * 1000 / ms);
    }

    public int getStatus()
    {
        return job.status != RUNNING ? job.status : job.paused ? PAUSED : sender ? SENDING : RUNNING;
    }

    public int getReason()
    {
        return job.reason;
    }

    public boolean isActive()
    {
        return job.status == WAITING || job.status == RUNNING;
    }

    public boolean isProcessing()
    {
        return job.status == RUNNING && !job.paused;
    }

    public boolean isPaused()
    {
        return job.paused;
    }

    public boolean getReceiveFileOpened()
    {
        return job.opened;
    }

    public void cancel()
    {
        job.cancelled = true;
        job.resume();
    }

    public void pause()
    {
        job.paused = true;
    }

    public void unpause()
    {
        job.resume();
    }

    @Override
    public String toString()
    {
        return getSendPath() + " -> " + getReceivePath() + " " + getStatus() + " " + getPercent() + "%";
    }
}
