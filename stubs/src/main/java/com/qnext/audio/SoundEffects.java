package com.qnext.audio;

import javax.sound.sampled.*;

/**
 * Stand-in for the host client: plays the sound of a key, a short tone through Java Sound.
 */
public class SoundEffects
{
    /** Starts the tone; false when no sound line is available. */
    public static boolean play(String key)
    {
        AudioFormat format = new AudioFormat(8000f, 8, 1, true, false);
        byte[] tone = new byte[1200];
        for (int i = 0; i < tone.length; i++)
            tone[i] = (byte) (60 * Math.sin(2 * Math.PI * 880 * i / 8000));
        try
        {
            SourceDataLine line = AudioSystem.getSourceDataLine(format);
            line.open(format);
            line.start();
            Thread t = new Thread(() -> {
                line.write(tone, 0, tone.length);
                line.drain();
                line.close();
            }, "SoundEffects");
            t.setDaemon(true);
            t.start();
            return true;
        }
        catch (Exception | LinkageError e)
        {
            return false;
        }
    }
}
