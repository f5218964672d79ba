package com.qnext.audio;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for the host client's sound output: a Java Sound mixer whose source lines take PCM at
 * playing speed and let it go, with a gain and a mute control.
 */
public class PlainMixer implements Mixer
{
    private static final Mixer.Info INFO = new Mixer.Info("Plain output", "stand-in", "PCM at playing speed", "1.0") { };

    static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class, formats(),
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    private final List<Line> open = new ArrayList<Line>();

    private static AudioFormat[] formats()
    {
        List<AudioFormat> list = new ArrayList<AudioFormat>();
        int ns = AudioSystem.NOT_SPECIFIED;
        for (int bits = 8; bits <= 32; bits += 8)
            for (int e = 0; e < 2; e++)
            {
                list.add(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ns, bits, ns, ns, ns, e == 1));
                list.add(new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ns, bits, ns, ns, ns, e == 1));
            }
        return list.toArray(new AudioFormat[list.size()]);
    }

    public Mixer.Info getMixerInfo()
    {
        return INFO;
    }

    public Line.Info[] getSourceLineInfo()
    {
        return new Line.Info[] { LINE_INFO };
    }

    public Line.Info[] getTargetLineInfo()
    {
        return new Line.Info[0];
    }

    public Line.Info[] getSourceLineInfo(Line.Info info)
    {
        return info.matches(LINE_INFO) ? getSourceLineInfo() : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info info)
    {
        return new Line.Info[0];
    }

    public boolean isLineSupported(Line.Info info)
    {
        return info.matches(LINE_INFO);
    }

    public Line getLine(Line.Info info) throws LineUnavailableException
    {
        if (!isLineSupported(info))
            throw new IllegalArgumentException("Line not supported: " + info);
        return new PlainSourceLine(this);
    }

    public int getMaxLines(Line.Info info)
    {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    public synchronized Line[] getSourceLines()
    {
        return open.toArray(new Line[open.size()]);
    }

    public Line[] getTargetLines()
    {
        return new Line[0];
    }

    synchronized void opened(Line line, boolean isOpen)
    {
        if (isOpen)
            open.add(line);
        else
            open.remove(line);
    }

    public void synchronize(Line[] lines, boolean maintainSync)
    {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    public void unsynchronize(Line[] lines)
    {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync)
    {
        return false;
    }

    public Line.Info getLineInfo()
    {
        return new Line.Info(Mixer.class);
    }

    /**
     * Open and close do nothing and isOpen is always true, whereas a Java Sound mixer is closed
     * until opened and again after close.
     */
    public void open()
    {
    }

    public void close()
    {
    }

    public boolean isOpen()
    {
        return true;
    }

    public Control[] getControls()
    {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control)
    {
        return false;
    }

    public Control getControl(Control.Type control)
    {
        throw new IllegalArgumentException("Control not supported: " + control);
    }

    public void addLineListener(LineListener listener)
    {
    }

    public void removeLineListener(LineListener listener)
    {
    }
}
