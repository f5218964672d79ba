package com.qnext.audio;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the host client's sound output: registers the plain mixer of this package with
 * Java Sound (META-INF/services), so that playback runs on a machine without a sound device.
 */
public class PlainMixerProvider extends MixerProvider
{
    private static final PlainMixer MIXER = new PlainMixer();

    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] { MIXER.getMixerInfo() };
    }

    public Mixer getMixer(Mixer.Info info)
    {
        if (info == null || info.equals(MIXER.getMixerInfo()))
            return MIXER;
        throw new IllegalArgumentException("Mixer not supported: " + info);
    }
}
