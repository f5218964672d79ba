package qnext.external.services.lib.audio.applet.jlgui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import qnext.external.services.lib.audio.applet.jlgui.config.PlayerConfig;
import qnext.external.services.lib.audio.applet.jlgui.playlist.PlaylistEntry;
import qnext.external.services.lib.audio.applet.jlgui.playlist.PlaylistException;
import qnext.external.services.lib.audio.applet.jlgui.playlist.PlaylistLoader;
import qnext.external.services.lib.audio.applet.jlgui.skin.SkinButton;
import qnext.external.services.lib.audio.backend.AudioBackend;
import qnext.external.services.lib.audio.backend.AudioSystemHolder;
import qnext.external.services.lib.io.file.PatternFileFilter;

/**
 * The skinned player: plays the entries of its playlist through the audio back end, with play,
 * pause, previous, next, seek, volume, mute, shuffle and repeat from the skin's controls. The
 * playlist (a folder, an M3U file or one audio file) is named by the "qnext.player.playlist"
 * property, as an applet parameter would, or handed to load(String).
 */
public class PlayerApplet extends Panel
{
    /** Where the playlist comes from when the player starts. */
    public static final String PLAYLIST_PROPERTY = "qnext.player.playlist";

    private PlayerSkin skin;

    private boolean skinLoaded = false;

    private PlaylistLoader loader;

    private final List playlist = new ArrayList();

    private int current = -1;

    private final Random random = new Random();

    private String status = "Stopped";

    private Timer timer;

    /** Raised to end the playback thread of an earlier start. */
    private volatile int generation = 0;

    /**
     * Set by the playback thread and read by the event thread; null while nothing plays.
     */
    private volatile SourceDataLine line;

    private volatile boolean paused = false;

    /** Start of the playback in microseconds of the track (after a seek). */
    private volatile long startMicros = 0;

    /** Length of the playing track in microseconds, -1 when unknown. */
    private volatile long totalMicros = -1;

    /** 0 (silent) to 1 (full). */
    private float volume = 1f;

    private boolean muted = false;

    private final ActionListener actions = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            handle(e.getActionCommand(), e.getSource());
        }
    };

    public void init()
    {
        skin = new PlayerSkin(this);
        skin.setVolumeLevel(1);
        skin.loadDefaultSkin();
        // With no skin loaded, init stops here, so loader and timer stay null and start and stop
        // skip them.
        if (!skinLoaded)
            return;
        Component[] controls = { skin.getPreviousButton(), skin.getPlayButton(), skin.getPauseButton(),
            skin.getNextButton(), skin.getMuteButton(), skin.getSeekButton(), skin.getShuffleButton(),
            (Component) skin.getVolumeControl() };
        // Each control here must be a SkinButton, or the cast throws.
        for (int i = 0; i < controls.length; i++)
            ((SkinButton) controls[i]).addActionListener(actions);
        Window window = SwingUtilities.getWindowAncestor(this);
        if (null != window)
            window.pack();
        loader = new PlaylistLoader(new PlaylistLoader.PlaylistOpener()
        {
            public boolean open(String resource) throws PlaylistException
            {
                return openPlaylist(resource);
            }
        }, new PlaylistLoader.PlaylistListener()
        {
            public void onStart(String resource)
            {
                setStatus("Loading " + resource);
            }

            public void onFinish(String resource)
            {
                // This replaces only the loading text, so a status set while loading stays shown.
                if (status.startsWith("Loading"))
                    setStatus("Stopped");
            }

            public void onError(String resource, Exception e)
            {
                setStatus("Can't open " + resource);
            }
        });
        // Redraws every 500 ms so the time and the seek thumb advance while playing.
        timer = new Timer(500, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                redraw();
            }
        });
        String resource = System.getProperty(PLAYLIST_PROPERTY);
        if (null != resource)
            load(resource);
        redraw();
    }

    public void start()
    {
        if (null != timer)
            timer.start();
    }

    public void stop()
    {
        if (null != timer)
            timer.stop();
        stopPlayback();
        if (null != loader)
            loader.stop();
    }

    public void setSkinLoaded(boolean loaded)
    {
        skinLoaded = loaded;
    }

    public boolean isSkinLoaded()
    {
        return skinLoaded;
    }

    public ActionListener getActionListener()
    {
        return actions;
    }

    public PlayerSkin getSkin()
    {
        return skin;
    }

    /**
     * Opens a playlist on the loader's thread: the latest request wins.
     */
    public void load(String resource)
    {
        loader.request(resource);
    }

    public synchronized List getPlaylist()
    {
        // This returns a copy, so callers can walk it without holding the lock.
        return new ArrayList(playlist);
    }

    public synchronized int getCurrentIndex()
    {
        return current;
    }

    public String getStatus()
    {
        return status;
    }

    /**
     * @return the playing position in microseconds of the track
     */
    public long getPosition()
    {
        SourceDataLine l = line;
        // The line counts from its opening, so startMicros adds the seek offset. After seeking to
        // 30 s and playing 2 s, this gives 32 s.
        return startMicros + ((null == l) ? 0 : l.getMicrosecondPosition());
    }

    public Dimension getPreferredSize()
    {
        Image main = (null == skin) ? null : skin.getMainImage();
        return (null == main) ? super.getPreferredSize() : new Dimension(main.getWidth(this), main.getHeight(this));
    }

    /**
     * The skin draws into plain images, which keep their content (an accelerated image may lose
     * it) and need no display.
     */
    public Image createImage(int width, int height)
    {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    public void update(Graphics g)
    {
        // This skips the background clear in Component.update, because the skin buffer covers the
        // whole panel.
        paint(g);
    }

    public void paint(Graphics g)
    {
        if (null != skin && null != skin.getMainBuffer())
            g.drawImage(skin.getMainBuffer(), 0, 0, this);
        super.paint(g);
    }

    /**
     * Reads the entries of a folder (its audio files), an M3U playlist or one audio file.
     */
    boolean openPlaylist(String resource) throws PlaylistException
    {
        List entries = new ArrayList();
        File file = new File(resource);
        if (file.isDirectory())
        {
            PatternFileFilter filter = new PatternFileFilter(false, AudioSystemHolder.getInstance().getFormatKeys());
            File[] files = file.listFiles();
            // Sorted so that folder entries play in path order.
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++)
                if (files[i].isFile() && filter.accept(files[i]))
                    entries.add(entry(files[i].getPath(), null, -1));
        }
        else if (resource.toLowerCase().endsWith(".m3u"))
        {
            try
            {
                BufferedReader in = new BufferedReader(new FileReader(file));
                String lineText, title = null;
                long duration = -1;
                while (null != (lineText = in.readLine()))
                {
                    lineText = lineText.trim();
                    if (lineText.startsWith("#EXTINF:"))
                    {
                        int comma = lineText.indexOf(',');
                        // "#EXTINF:" is 8 characters. "#EXTINF:215,Some Title" gives duration 215
                        // and title "Some Title". A non-numeric duration ends in the
                        // PlaylistException below.
                        duration = Long.parseLong(lineText.substring(8, comma < 0 ? lineText.length() : comma).trim());
                        title = comma < 0 ? null : lineText.substring(comma + 1);
                    }
                    else if (lineText.length() > 0 && !lineText.startsWith("#"))
                    {
                        String location = lineText;
                        // URLs and absolute paths stay as they are. Relative paths are resolved
                        // against the playlist's folder.
                        if (location.indexOf("://") < 0 && !new File(location).isAbsolute())
                            location = new File(file.getParentFile(), location).getPath();
                        entries.add(entry(location, title, duration));
                        // An EXTINF line applies only to the entry that follows it.
                        title = null;
                        duration = -1;
                    }
                }
                in.close();
            }
            catch (IOException e)
            {
                throw new PlaylistException("Can't read " + resource + ": " + e.getMessage());
            }
            catch (NumberFormatException e)
            {
                throw new PlaylistException("Bad playlist line in " + resource);
            }
        }
        else if (file.isFile())
        {
            entries.add(entry(resource, null, -1));
        }
        // When no audio is found, the exception leaves the current playlist and playback
        // untouched.
        if (entries.isEmpty())
            throw new PlaylistException("No audio in " + resource);
        // Playback stops before the playlist is replaced, so no thread keeps playing an entry from
        // the old list.
        stopPlayback();
        synchronized (this)
        {
            playlist.clear();
            playlist.addAll(entries);
            current = 0;
        }
        setStatus("Stopped");
        return true;
    }

    private static PlaylistEntry entry(String location, String title, long duration)
    {
        if (null == title)
        {
            // The title is the file name without its extension. "/m/a.b.mp3" gives "a.b", and
            // ".mp3" stays whole because its dot is at index 0.
            String name = location.substring(Math.max(location.lastIndexOf('/'), location.lastIndexOf(File.separatorChar)) + 1);
            title = (name.lastIndexOf('.') > 0) ? name.substring(0, name.lastIndexOf('.')) : name;
        }
        return new PlaylistEntry(location, title, location, duration, true);
    }

    /**
     * What the controls of the skin do, by their action commands.
     */
    void handle(String command, Object source)
    {
        PlayerConfig config = PlayerConfig.getInstance();
        if ("Play".equals(command))
        {
            // A paused line resumes where it stopped. Otherwise the current entry starts, or the
            // first one when there is none.
            if (paused)
                resume();
            else
                play(Math.max(getCurrentIndex(), 0), 0);
        }
        else if ("Pause".equals(command))
        {
            pause();
        }
        else if ("Next".equals(command))
        {
            play(nextIndex(true), 0);
        }
        else if ("Previous".equals(command))
        {
            int size = getPlaylist().size();
            // This wraps from the first entry to the last: index 0 of 5 gives 4. An empty list
            // gives -1, which play treats as stop.
            play(size == 0 ? -1 : (getCurrentIndex() - 1 + size) % size, 0);
        }
        else if ("Seek".equals(command))
        {
            SkinButton thumb = skin.getSeekButton();
            int[] range = skin.getSeekRange();
            // The thumb is kept inside the seek range. It seeks only once released, with a known
            // length and a line. For a range of 16 to 236 with x = 126, the fraction is 0.5.
            int x = Math.max(range[0], Math.min(range[1], thumb.getX()));
            thumb.setLocation(x, thumb.getY());
            if (!thumb.isPressed() && totalMicros > 0 && null != line)
                play(getCurrentIndex(), (double) (x - range[0]) / (range[1] - range[0]));
        }
        else if ("Volume".equals(command))
        {
            Component thumb = (Component) skin.getVolumeControl();
            int[] aux = skin.getAuxPosition();
            // The volume track starts at x = 60 and is as wide as the aux range. With aux 0 to 68
            // and x = 94, the volume is 0.5.
            int low = 60, high = low + aux[1] - aux[0];
            int x = Math.max(low, Math.min(high, thumb.getX()));
            thumb.setLocation(x, thumb.getY());
            volume = (float) (x - low) / (high - low);
            applyVolume(line);
        }
        else if ("Mute".equals(command))
        {
            muted = skin.getMuteButton().isSelected();
            applyVolume(line);
        }
        else if ("Shuffle".equals(command))
        {
            config.setShuffle(skin.getShuffleButton().isSelected());
        }
        else if ("RepeatAll".equals(command) || "RepeatOnce".equals(command) || "NoRepeat".equals(command))
        {
            config.setRepeatMode(command);
            // the button shown leads to the next mode
            int next = "RepeatAll".equals(command) ? 1 : ("RepeatOnce".equals(command) ? 2 : 0);
            remove(skin.getCurrentRepeatButton());
            skin.setCurrentRepeatButton(skin.getRepeatButton(next));
            add(skin.getCurrentRepeatButton());
        }
        redraw();
    }

    /**
     * The entry after the current one: a random one in shuffle mode; past the end the first, or
     * -1 when the end stops the playlist.
     */
    int nextIndex(boolean wrap)
    {
        int size = getPlaylist().size();
        if (size == 0)
            return -1;
        if (PlayerConfig.getInstance().isShuffle())
            return random.nextInt(size);
        int next = getCurrentIndex() + 1;
        return (next < size) ? next : (wrap ? 0 : -1);
    }

    /**
     * A track played to its end: again, the next one, or stop, by the repeat mode.
     */
    void trackEnded()
    {
        String mode = PlayerConfig.getInstance().getRepeatMode();
        if ("RepeatOnce".equals(mode))
            play(getCurrentIndex(), 0);
        else
            play(nextIndex("RepeatAll".equals(mode)), 0);
    }

    /**
     * Plays the entry from the fraction of its length.
     */
    public void play(int index, final double fraction)
    {
        // The old thread is ended first. The generation is raised again below, and the new thread
        // keeps that value.
        stopPlayback();
        final PlaylistEntry entry;
        synchronized (this)
        {
            // An index out of range, including -1 from nextIndex, means stop.
            if (index < 0 || index >= playlist.size())
            {
                setStatus("Stopped");
                showPlaying(false);
                return;
            }
            current = index;
            entry = (PlaylistEntry) playlist.get(index);
        }
        final int gen = ++generation;
        paused = false;
        setStatus("Playing");
        showPlaying(true);
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                playback(entry, gen, fraction);
            }
        }, "Player");
        // A daemon thread, so playback alone does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    public void pause()
    {
        SourceDataLine l = line;
        if (null != l && !paused)
        {
            paused = true;
            // SourceDataLine.stop keeps buffered data, so start in resume carries on from the same
            // place.
            l.stop();
            setStatus("Paused");
            showPlaying(false);
        }
    }

    public void resume()
    {
        SourceDataLine l = line;
        if (null != l && paused)
        {
            paused = false;
            l.start();
            setStatus("Playing");
            showPlaying(true);
        }
    }

    public void stopPlayback()
    {
        // The generation is raised before the line is closed, so the playback loop exits without
        // calling trackEnded.
        generation++;
        paused = false;
        SourceDataLine l = line;
        line = null;
        if (null != l)
            l.close();
    }

    private void playback(PlaylistEntry entry, int gen, double fraction)
    {
        AudioBackend backend = AudioSystemHolder.getInstance();
        AudioInputStream pcm = null;
        SourceDataLine l = null;
        try
        {
            String resource = entry.getResource();
            // "://" after the first character marks a URL. Anything else is a file path.
            AudioInputStream in = (resource.indexOf("://") > 0)
                ? backend.getAudioInputStream(new URL(resource)) : backend.getAudioInputStream(new File(resource));
            AudioFormat source = in.getFormat();
            pcm = in;
            // Compressed audio is decoded to 16-bit signed little-endian PCM. A stereo frame is
            // then 2 × 2 = 4 bytes.
            if (!AudioFormat.Encoding.PCM_SIGNED.equals(source.getEncoding())
                && !AudioFormat.Encoding.PCM_UNSIGNED.equals(source.getEncoding()))
            {
                AudioFormat target = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, source.getSampleRate(), 16,
                    source.getChannels(), source.getChannels() * 2, source.getSampleRate(), false);
                pcm = backend.getAudioInputStream(target, in);
            }
            AudioFormat format = pcm.getFormat();
            long frames = pcm.getFrameLength();
            // When the stream does not know its length, the playlist duration in seconds gives it:
            // 215 s × 44100 = 9,481,500 frames.
            if (frames == AudioSystem.NOT_SPECIFIED && entry.getDuration() > 0)
                frames = (long) (entry.getDuration() * format.getFrameRate());
            // At 44100 frames a second, 9,481,500 frames give 215,000,000 µs.
            totalMicros = (frames > 0) ? (long) (frames * 1000000.0 / format.getFrameRate()) : -1;
            startMicros = 0;
            if (fraction > 0 && frames > 0)
            {
                // Skipping whole frames keeps reads frame-aligned. skip may return less than
                // asked, so this loops until it returns nothing.
                long skipFrames = (long) (frames * fraction);
                long toSkip = skipFrames * format.getFrameSize();
                while (toSkip > 0)
                {
                    long n = pcm.skip(toSkip);
                    if (n <= 0)
                        break;
                    toSkip -= n;
                }
                // This counts from the requested frames, even if skipping stopped early.
                startMicros = (long) (skipFrames * 1000000.0 / format.getFrameRate());
            }
            l = backend.getSourceDataLine(format);
            l.open(format);
            // A newer start or stop came while opening. The finally block closes this line, and it
            // is never published.
            if (gen != generation)
                return;
            line = l;
            // The volume and mute are set before the first sound.
            applyVolume(l);
            l.start();
            // The buffer holds 4096 whole frames. The max guards against a frame size of -1
            // (NOT_SPECIFIED) or 0.
            byte[] buffer = new byte[Math.max(format.getFrameSize(), 1) * 4096];
            int n;
            // write blocks until the line takes the data, which paces this loop.
            while (gen == generation && (n = pcm.read(buffer, 0, buffer.length)) >= 0)
                l.write(buffer, 0, n);
            // The end plays out before trackEnded, unless playback was superseded.
            if (gen == generation)
                l.drain();
        }
        catch (Exception e)
        {
            // Only the current thread reports. The return skips trackEnded.
            if (gen == generation)
                setStatus("Can't play " + entry.getTitle());
            return;
        }
        finally
        {
            if (null != l)
                l.close();
            try
            {
                if (null != pcm)
                    pcm.close();
            }
            catch (IOException e)
            {
                // closed anyway
            }
        }
        if (gen == generation)
        {
            EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    // This is checked again on the event thread, since a control may have started
                    // another track after the post.
                    if (gen == generation)
                        trackEnded();
                }
            });
        }
    }

    private void applyVolume(SourceDataLine l)
    {
        if (null == l)
            return;
        if (l.isControlSupported(BooleanControl.Type.MUTE))
            ((BooleanControl) l.getControl(BooleanControl.Type.MUTE)).setValue(muted);
        if (l.isControlSupported(FloatControl.Type.MASTER_GAIN))
        {
            FloatControl gain = (FloatControl) l.getControl(FloatControl.Type.MASTER_GAIN);
            // The volume becomes decibels: 0.5 gives about -6.02 dB. Zero maps to the minimum,
            // since log10(0) is negative infinity. The result is clamped into the control's range.
            float db = (volume <= 0f) ? gain.getMinimum() : (float) (20 * Math.log10(volume));
            gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
        }
    }

    private void showPlaying(final boolean playing)
    {
        if (null == skin || !skinLoaded)
            return;
        skin.getPlayButton().setVisible(!playing);
        skin.getPauseButton().setVisible(playing);
    }

    private void setStatus(String text)
    {
        status = text;
        // Status changes also come from the playback and loader threads, but drawing happens only
        // on the event thread.
        if (EventQueue.isDispatchThread())
            redraw();
        else
            EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    redraw();
                }
            });
    }

    /**
     * Draws the title, the state and the time on the skin and moves the seek thumb.
     */
    void redraw()
    {
        if (null == skin || !skinLoaded)
            return;
        PlaylistEntry entry = null;
        int index, size;
        // The entry is taken under the lock and drawn outside it.
        synchronized (this)
        {
            index = current;
            size = playlist.size();
            if (index >= 0 && index < size)
                entry = (PlaylistEntry) playlist.get(index);
        }
        Graphics g = skin.getBufferGraphics();
        g.drawImage(skin.getMainImage(), 0, 0, this);
        String title = (null == entry) ? "No playlist" : entry.getDisplayText();
        String state = (null == entry) ? status : status + " (" + (index + 1) + "/" + size + ")";
        boolean active = null != line;
        long seconds = active ? getPosition() / 1000000L : 0;
        // Shown as m:ss: 125 s gives "2:05".
        String time = (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
        skin.drawTrackInfo(title, state, time, false);
        // The thumb is left alone while the user drags it.
        if (active && totalMicros > 0 && !skin.getSeekButton().isPressed())
            skin.updateSeek(true, getPosition(), totalMicros);
        else if (!active)
        {
            skin.updateSeek(false, 0, 1);
            skin.resetSeekButton();
        }
        repaint();
    }
}
