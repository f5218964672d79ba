package com.qnext.filescan;

import java.io.File;
import java.util.*;

/**
 * Stand-in for the host client: a thread that walks the folders of its filters, pass after pass,
 * keeps the entries in its {@link FileScannerAPI} and tells the listener what was added, changed
 * or removed.
 */
public class BackgroundFileScanner extends Thread
{
    private final BackgroundFileListener listener;
    private final FileScannerAPI api = new FileScannerAPI();
    private final List<BackgroundFilter> filters = new ArrayList<>();
    private volatile long delayBetweenFiles, delayBetweenPasses = 60000;
    private volatile boolean closed;

    public BackgroundFileScanner(BackgroundFileListener listener, String name)
    {
        super(String.valueOf(name));
        this.listener = listener;
        setDaemon(true);
    }

    public FileScannerAPI getAPI()
    {
        return api;
    }

    public synchronized void addFileFilter(BackgroundFilter filter)
    {
        filters.add(filter);
    }

    public synchronized void removeFileFilter(BackgroundFilter filter)
    {
        filters.remove(filter);
    }

    public long getDelayBetweenFiles()
    {
        return delayBetweenFiles;
    }

    public void setDelayBetweenFiles(long ms)
    {
        delayBetweenFiles = ms;
    }

    public long getDelayBetweenPasses()
    {
        return delayBetweenPasses;
    }

    public void setDelayBetweenPasses(long ms)
    {
        delayBetweenPasses = ms;
    }

    public void close()
    {
        closed = true;
        interrupt();
    }

    public boolean isClosed()
    {
        return closed;
    }

    @Override
    public void run()
    {
        try
        {
            while (!closed)
            {
                listener.scanStarting();
                List<BackgroundFilter> list;
                synchronized (this)
                {
                    list = new ArrayList<>(filters);
                }
                for (BackgroundFilter f : list)
                    scan(f);
                listener.scanEnding();
                Thread.sleep(Math.max(1, delayBetweenPasses));
            }
        }
        catch (InterruptedException e)
        {
            closed = true;
        }
    }

    /** One pass over a filter's root: new and changed files first, then the entries that are gone. */
    private void scan(BackgroundFilter filter) throws InterruptedException
    {
        Set<String> seen = new HashSet<>();
        Deque<File> dirs = new ArrayDeque<>(Collections.singleton(new File(filter.getPath())));
        while (!dirs.isEmpty())
        {
            File dir = dirs.pop();
            File[] files = dir.listFiles();
            if (files == null)
                continue;
            listener.fileSetStarting(dir.getPath());
            for (File f : files)
            {
                if (closed)
                    throw new InterruptedException();
                if (f.isDirectory() && filter.isRecursive())
                    dirs.push(f);
                if (!filter.accept(f))
                    continue;
                seen.add(f.getPath());
                FileEntry e = api.get(f);
                if (e == null)
                    listener.fileAdded(api.add(f, null, null));
                else if (e.getLastModified() != f.lastModified())
                {
                    e.setLastModified(f.lastModified());
                    listener.fileChanged(e);
                }
                if (delayBetweenFiles > 0)
                    Thread.sleep(delayBetweenFiles);
            }
            listener.fileSetEnding(dir.getPath());
        }
        for (FileEntry e : api.under(filter.getPath()))
            if (!seen.contains(e.getPath()) && api.remove(e))
                listener.fileRemoved(e);
    }
}
