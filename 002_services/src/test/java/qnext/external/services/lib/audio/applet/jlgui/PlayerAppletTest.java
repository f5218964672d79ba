package qnext.external.services.lib.audio.applet.jlgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.lib.audio.AudioFiles;
import qnext.external.services.lib.audio.applet.jlgui.config.PlayerConfig;
import qnext.external.services.lib.audio.applet.jlgui.playlist.PlaylistEntry;
import qnext.external.services.lib.audio.applet.jlgui.playlist.PlaylistException;
import qnext.external.services.lib.audio.applet.jlgui.playlist.PlaylistLoader;

/**
 * The skinned player: its skin, playlist and controls, as the launcher starts it.
 */
public class PlayerAppletTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PlayerApplet player = new PlayerApplet();

    @After
    public void stopPlayer()
    {
        player.stop();
        // The repeat mode lives in shared config, so it is reset for the next test.
        PlayerConfig.getInstance().setRepeatMode("RepeatAll");
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception
    {
        // Polls every 20 ms for up to 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** The gain of the line playing on the stand-in sound output. */
    private static float gain()
    {
        // The first line with a master gain on any mixer is taken, so only one line may be open.
        for (Mixer.Info info : AudioSystem.getMixerInfo())
            for (Line line : AudioSystem.getMixer(info).getSourceLines())
                if (line.isControlSupported(FloatControl.Type.MASTER_GAIN))
                    return ((FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN)).getValue();
        throw new AssertionError("nothing playing");
    }

    @Test
    public void skinLaysOutTheControlsAndABadSkinFallsBackOnce() throws Exception
    {
        player.init();
        PlayerSkin skin = player.getSkin();
        assertTrue(player.isSkinLoaded());
        // The skin sets the size and places the controls at fixed positions.
        assertEquals(530, player.getWidth());
        assertEquals(58, player.getHeight());
        assertEquals(58, skin.getPlayButton().getX());
        assertEquals(85, skin.getNextButton().getX());
        assertFalse(skin.getPauseButton().isVisible());
        assertEquals(112, ((Component) skin.getVolumeControl()).getX());
        assertEquals(497, skin.getShuffleButton().getX());
        // The repeat button shows the next mode to choose, not the current one.
        assertEquals("RepeatOnce", skin.getCurrentRepeatButton().getActionCommand());

        player.setSkinLoaded(false);
        // A bad skin falls back to the default skin, and the size stays the same.
        skin.loadSkin(new ByteArrayInputStream("not a skin".getBytes()));
        assertTrue(player.isSkinLoaded());
        assertEquals(530, player.getWidth());
    }

    @Test
    public void playsPausesSeeksAndStepsThroughThePlaylist() throws Exception
    {
        File dir = tmp.getRoot();
        // The first file lasts 4 s, enough to pause and seek in. The second lasts 0.3 s, so it
        // ends soon.
        AudioFiles.write(dir, "one.wav", AudioFileFormat.Type.WAVE, 4);
        AudioFiles.write(dir, "two.au", AudioFileFormat.Type.AU, 0.3);
        File m3u = new File(dir, "list.m3u");
        Files.write(m3u.toPath(), "#EXTM3U\n#EXTINF:4,First Tone\none.wav\ntwo.au\n".getBytes());
        player.init();
        player.start();
        player.load(m3u.getPath());
        await("playlist", () -> player.getPlaylist().size() == 2);
        PlaylistEntry first = (PlaylistEntry) player.getPlaylist().get(0);
        // The EXTINF title and length are shown. An entry without EXTINF shows its file name
        // without the extension.
        assertEquals("(00:04) First Tone", first.getDisplayText());
        assertEquals(8000, first.getSampleRate());
        assertEquals("two", ((PlaylistEntry) player.getPlaylist().get(1)).getDisplayText());

        player.handle("Play", null);
        assertTrue(player.getSkin().getPauseButton().isVisible());
        // Position is in microseconds, so 100000 is 0.1 s.
        await("playing", () -> player.getPosition() > 100000);
        // the volume thumb halfway along its track halves the amplitude on the sound output
        Component volume = (Component) player.getSkin().getVolumeControl();
        volume.setLocation(86, volume.getY());
        player.handle("Volume", null);
        // Half the amplitude is 20 * log10(0.5) = -6.02 dB.
        assertEquals(-6.02f, gain(), 0.01f);
        player.handle("Pause", null);
        assertEquals("Paused", player.getStatus());
        long paused = player.getPosition();
        Thread.sleep(200);
        // While paused, the position must not move.
        assertEquals(paused, player.getPosition());

        // the seek thumb let go at the middle of its track plays from the middle
        Component thumb = player.getSkin().getSeekButton();
        // The track starts at x 186 and its middle is 115 further on. Half of 4 s is 2 s, and the
        // wait allows up to 3 s.
        thumb.setLocation(186 + 115, thumb.getY());
        player.handle("Seek", null);
        await("seek", () -> player.getPosition() >= 2000000 && player.getPosition() < 3000000);

        player.handle("Next", null);
        assertEquals(1, player.getCurrentIndex());
        // with no repeat the last entry plays to its end and the player stops
        player.handle("NoRepeat", null);
        assertEquals("NoRepeat", PlayerConfig.getInstance().getRepeatMode());
        // After NoRepeat, the button offers RepeatAll as the next mode.
        assertEquals("RepeatAll", player.getSkin().getCurrentRepeatButton().getActionCommand());
        // two.au lasts 0.3 s, so with no repeat the stop comes soon.
        await("stop", () -> "Stopped".equals(player.getStatus()));
        player.handle("Previous", null);
        assertEquals(0, player.getCurrentIndex());
    }

    @Test
    public void loaderOpensOnlyTheLatestRequest() throws Exception
    {
        // Synchronized because the loader thread adds to it while the test reads it.
        final List opened = Collections.synchronizedList(new ArrayList());
        final Object gate = new Object();
        PlaylistLoader loader = new PlaylistLoader(new PlaylistLoader.PlaylistOpener()
        {
            public boolean open(String resource) throws PlaylistException
            {
                opened.add(resource);
                if ("slow".equals(resource))
                    synchronized (gate)
                    {
                        try
                        {
                            // Holds the first open so later requests pile up behind it; 2 s bounds
                            // the wait.
                            gate.wait(2000);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                if ("bad".equals(resource))
                    throw new PlaylistException("bad");
                return true;
            }
        }, new PlaylistLoader.PlaylistListener()
        {
            public void onStart(String resource)
            {
            }

            public void onFinish(String resource)
            {
                opened.add("done " + resource);
            }

            public void onError(String resource, Exception e)
            {
                opened.add("error " + resource);
            }
        });
        loader.request("slow");
        await("slow", () -> opened.contains("slow"));
        // Both requests come while "slow" is still open, so "bad" replaces "skipped" and only the
        // latest pending request runs.
        loader.request("skipped");
        loader.request("bad");
        synchronized (gate)
        {
            gate.notifyAll();
        }
        await("bad", () -> opened.contains("done bad"));
        loader.stop();
        // "bad" reports an error and then a finish, and "skipped" is never opened.
        assertEquals("[slow, done slow, bad, error bad, done bad]", opened.toString());
    }
}
