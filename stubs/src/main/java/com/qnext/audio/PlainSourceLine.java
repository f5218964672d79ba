package com.qnext.audio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.Control;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for the host client's sound output: a source line that takes the PCM written to it at
 * playing speed (a write blocks while its buffer is full) and counts the frames played.
 */
public class PlainSourceLine implements SourceDataLine
{
    private final PlainMixer mixer;
    private final List<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();
    /**
     * These controls keep the values set but change nothing, as no sound is made, unlike a Java
     * Sound line's gain and mute.
     */
    private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6f, 0.1f, -1, 0f, "dB") { };
    private final BooleanControl mute = new BooleanControl(BooleanControl.Type.MUTE, false) { };

    private AudioFormat format;
    private int bufferSize;
    private boolean open;
    private boolean running;
    /** Bytes written since open or flush. */
    private long written;
    /** Frames played before the current run. */
    private long playedBefore;
    /** Start of the current run in nanoseconds. */
    private long runStart;
    private long position;
    /** Stops and flushes so far: a write waiting for room returns at the next one. */
    private long breaks;

    PlainSourceLine(PlainMixer mixer)
    {
        this.mixer = mixer;
    }

    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException
    {
        synchronized (this)
        {
            if (open)
                return;
            this.format = format;
            int second = Math.max(format.getFrameSize(), 1) * Math.max((int) format.getFrameRate(), 1);
            this.bufferSize = bufferSize > 0 ? bufferSize : second / 2;
            open = true;
            written = 0;
            playedBefore = 0;
            position = 0;
        }
        mixer.opened(this, true);
        fire(LineEvent.Type.OPEN);
    }

    public void open(AudioFormat format) throws LineUnavailableException
    {
        open(format, -1);
    }

    public void open() throws LineUnavailableException
    {
        open(new AudioFormat(44100f, 16, 2, true, false));
    }

    public void close()
    {
        synchronized (this)
        {
            if (!open)
                return;
            open = false;
            running = false;
            notifyAll();
        }
        mixer.opened(this, false);
        fire(LineEvent.Type.CLOSE);
    }

    public int write(byte[] b, int off, int len)
    {
        int frameSize = Math.max(format == null ? 1 : format.getFrameSize(), 1);
        // A length that is not a whole number of frames is cut down here, where Java Sound's write
        // throws IllegalArgumentException.
        len -= len % frameSize;
        int done = 0;
        synchronized (this)
        {
            long at = breaks;
            while (done < len && open && at == breaks)
            {
                int room = (int) Math.max(0, bufferSize - (written - played() * frameSize));
                if (room < frameSize)
                {
                    waitFor(room);
                    continue;
                }
                int n = Math.min(len - done, room - room % frameSize);
                written += n;
                done += n;
            }
        }
        return done;
    }

    /** Frames played so far: the time run at the frame rate, no more than the frames written. */
    private synchronized long played()
    {
        long frames = playedBefore;
        if (running)
            frames += (long) ((System.nanoTime() - runStart) / 1e9 * format.getFrameRate());
        position = Math.min(frames, written / Math.max(format.getFrameSize(), 1));
        return position;
    }

    private void waitFor(int room)
    {
        try
        {
            wait(running ? 10 : 50);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            open = false;
        }
    }

    public void drain()
    {
        synchronized (this)
        {
            // Returns at once on a stopped line, where Java Sound's drain blocks until the line
            // runs and its data is played.
            while (open && running && played() * Math.max(format.getFrameSize(), 1) < written)
                waitFor(0);
        }
    }

    public synchronized void flush()
    {
        if (!open)
            return;
        playedBefore = played();
        written = playedBefore * Math.max(format.getFrameSize(), 1);
        runStart = System.nanoTime();
        breaks++;
        notifyAll();
    }

    public void start()
    {
        synchronized (this)
        {
            if (running || !open)
                return;
            runStart = System.nanoTime();
            running = true;
            notifyAll();
        }
        fire(LineEvent.Type.START);
    }

    public void stop()
    {
        synchronized (this)
        {
            if (!running)
                return;
            playedBefore = played();
            running = false;
            breaks++;
            notifyAll();
        }
        fire(LineEvent.Type.STOP);
    }

    public synchronized boolean isRunning()
    {
        return running;
    }

    public synchronized boolean isActive()
    {
        return running && played() * Math.max(format.getFrameSize(), 1) < written;
    }

    /** Before the first open, the line's default format (CD audio), as a Java Sound line gives. */
    public synchronized AudioFormat getFormat()
    {
        return format == null ? new AudioFormat(44100f, 16, 2, true, false) : format;
    }

    public int getBufferSize()
    {
        return bufferSize;
    }

    public synchronized int available()
    {
        return open ? (int) Math.max(0, bufferSize - (written - played() * Math.max(format.getFrameSize(), 1))) : 0;
    }

    public int getFramePosition()
    {
        return (int) getLongFramePosition();
    }

    public synchronized long getLongFramePosition()
    {
        return open ? played() : position;
    }

    public long getMicrosecondPosition()
    {
        return format == null ? 0 : (long) (getLongFramePosition() * 1000000.0 / format.getFrameRate());
    }

    public float getLevel()
    {
        return -1f;
    }

    public Line.Info getLineInfo()
    {
        return PlainMixer.LINE_INFO;
    }

    public synchronized boolean isOpen()
    {
        return open;
    }

    public Control[] getControls()
    {
        return new Control[] { gain, mute };
    }

    public boolean isControlSupported(Control.Type control)
    {
        return control == FloatControl.Type.MASTER_GAIN || control == BooleanControl.Type.MUTE;
    }

    public Control getControl(Control.Type control)
    {
        if (control == FloatControl.Type.MASTER_GAIN)
            return gain;
        if (control == BooleanControl.Type.MUTE)
            return mute;
        throw new IllegalArgumentException("Control not supported: " + control);
    }

    public void addLineListener(LineListener listener)
    {
        listeners.add(listener);
    }

    public void removeLineListener(LineListener listener)
    {
        listeners.remove(listener);
    }

    private void fire(LineEvent.Type type)
    {
        LineEvent event = new LineEvent(this, type, getLongFramePosition());
        for (LineListener l : listeners)
            l.update(event);
    }
}
