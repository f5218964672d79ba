package qnext.peernode.transfer;

import java.awt.Desktop;
import java.io.*;
import java.util.*;

/**
 * Stand-in for the host client: the in-process file transfer engine. Sending copies the file on a
 * thread into the destination folder (keeping its path below the send root), after the monitor
 * registered for the target path (if any) confirms; both sides' monitors get progress events (at most
 * every 150 ms, and on a pause and at the end). The
 * host hands it out as the peer-node service "File Transfer".
 */
public class FileTransfer implements FileTransferAPI, qnext.client.implement.PeerNodeAPI
{
    private static final FileTransfer instance = new FileTransfer();
    private final Map<String, FileTransferMonitor> registered = new HashMap<>();
    private final Map<String, String> virtuals = new HashMap<>();
    private final List<Job> jobs = new ArrayList<>();

    public static FileTransfer getInstance()
    {
        return instance;
    }

    public boolean sendFile(int queueID, String sendPath, String sendRoot, String destinationPath, FileTransferMonitor monitor,
        boolean overwrite, int queueOption)
    {
        File source = new File(sendPath);
        if (!source.isFile())
            return false;
        String relative = sendRoot != null && sendPath.startsWith(sendRoot) ? sendPath.substring(sendRoot.length())
            : source.getName();
        destinationPath = resolveVirtual(destinationPath);
        Job job = new Job(queueID, source, new File(destinationPath, relative), destinationPath);
        job.sendEvent = new FileEvent(job, true);
        job.receiveEvent = new FileEvent(job, false);
        job.senderMonitor = monitor;
        synchronized (this)
        {
            job.receiverMonitor = registered.get(job.target.getPath());
            jobs.add(job);
        }
        Thread t = new Thread(job, "File Transfer " + source.getName());
        t.setDaemon(true);
        t.start();
        return true;
    }

    /** A destination starting with a folder tag (addVirtual, of any queue) names that tag's folder. */
    private synchronized String resolveVirtual(String destinationPath)
    {
        String path = destinationPath.replace('\\', '/');
        int cut = path.indexOf('/');
        String tag = cut < 0 ? path : path.substring(0, cut);
        for (Map.Entry<String, String> e : virtuals.entrySet())
            if (tag.length() > 0 && e.getKey().endsWith("/" + tag))
                return e.getValue() + (cut < 0 ? "" : path.substring(cut));
        return destinationPath;
    }

    public synchronized void registerFile(String path, FileTransferMonitor monitor)
    {
        registered.put(new File(path).getPath(), monitor);
    }

    public synchronized void unregisterFile(String path)
    {
        registered.remove(new File(path).getPath());
    }

    public synchronized FileEvent findAbsoluteEvent(int queueID, String path, boolean receiving)
    {
        String p = new File(path).getPath();
        for (int i = jobs.size() - 1; i >= 0; i--)
        {
            Job j = jobs.get(i);
            if (j.queue == queueID && p.equals((receiving ? j.target : j.source).getPath()))
                return receiving ? j.receiveEvent : j.sendEvent;
        }
        return null;
    }

    public synchronized void addVirtual(int queueID, String tag, String localPath)
    {
        virtuals.put(queueID + "/" + tag, localPath);
    }

    public synchronized String getVirtual(int queueID, String tag)
    {
        return virtuals.get(queueID + "/" + tag);
    }

    public synchronized void removeVirtual(int queueID, String tag)
    {
        virtuals.remove(queueID + "/" + tag);
    }

    public void confirmView(File file)
    {
        System.out.println("View: " + file);
        try
        {
            Desktop.getDesktop().open(file);
        }
        catch (Exception | LinkageError e)
        {
            // no desktop to view with here
        }
    }

    /** One copy, seen from both sides. */
    static class Job implements Runnable
    {
        final int queue;
        final File source, target;
        final String destination;
        final long size;
        volatile long done, existing, started = System.currentTimeMillis();
        volatile int status = FileEvent.WAITING, reason;
        volatile boolean paused, cancelled, opened;
        FileEvent sendEvent, receiveEvent;
        FileTransferMonitor senderMonitor, receiverMonitor;

        Job(int queue, File source, File target, String destination)
        {
            this.queue = queue;
            this.source = source;
            this.target = target;
            this.destination = destination;
            size = source.length();
            existing = target.length();
        }

        synchronized void resume()
        {
            paused = false;
            notifyAll();
        }

        private void fire()
        {
            if (senderMonitor != null)
                senderMonitor.updateEvent(sendEvent, true);
            if (receiverMonitor != null)
                receiverMonitor.updateEvent(receiveEvent, false);
        }

        public void run()
        {
            fire();
            if (receiverMonitor != null && !receiverMonitor.confirmReceive(receiveEvent))
            {
                status = FileEvent.CANCELLED;
                fire();
                return;
            }
            status = FileEvent.RUNNING;
            target.getParentFile().mkdirs();
            byte[] buf = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target))
            {
                opened = true;
                long fired = 0;
                for (int n; !cancelled && (n = in.read(buf)) > 0;)
                {
                    out.write(buf, 0, n);
                    done += n;
                    // progress at most every 150 ms, as the host reports it; a pause at once
                    if (paused || System.currentTimeMillis() - fired >= 150)
                    {
                        fired = System.currentTimeMillis();
                        fire();
                    }
                    synchronized (this)
                    {
                        while (paused && !cancelled)
                            wait();
                    }
                }
                status = cancelled ? FileEvent.CANCELLED : FileEvent.DONE;
            }
            catch (IOException | InterruptedException e)
            {
                status = FileEvent.FAILED;
                reason = FileEvent.REASON_IO;
            }
            if (status != FileEvent.DONE)
                target.delete();
            fire();
        }
    }
}
