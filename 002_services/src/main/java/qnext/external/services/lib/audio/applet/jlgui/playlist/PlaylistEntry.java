/*
 * Holds one playlist item: its location, title, resource, enabled and selected flags, a duration
 * passed in by the caller, and optional audio info looked up through AudioInfoRegistry.
 * setResource is the one place where info is loaded and the cached display text is rebuilt, and
 * the constructor and getInfo both go through it. The getters for duration, bit rate, sample rate
 * and channel count prefer the loaded info and fall back to the stored duration or -1. Display
 * text and identity strings use the info title and artist when present, and otherwise the stored
 * title.
 */
package qnext.external.services.lib.audio.applet.jlgui.playlist;

import qnext.external.services.lib.audio.applet.jlgui.info.AudioInfo;
import qnext.external.services.lib.audio.applet.jlgui.info.AudioInfoRegistry;
import qnext.external.services.lib.audio.applet.jlgui.config.PlayerConfig;
import qnext.external.services.lib.audio.applet.jlgui.util.TextUtil;

public class PlaylistEntry {
    protected String title = null;
    protected String displayText = null;
    private String comment = null;
    protected String resource = null;
    protected boolean enabled = true;
    /**
     * Duration passed in by the caller; -1 means unknown, and any value not above zero leaves the
     * duration prefix out of the display text.
     */
    protected long duration = -1;
    // Multiple selection
    protected boolean selected = false;
    /**
     * Null until setResource loads it; every info-based getter checks for null first.
     */
    protected AudioInfo info = null;
    protected String location = null;

    protected PlaylistEntry() { }

    public PlaylistEntry(String location, String title, String resource,
            long duration, boolean enabled) {
        this.location = location;
        this.title = title;
        this.duration = duration;
        this.enabled = enabled;

        // Audio info is loaded at construction for TYPE_ALL always, for TYPE_ENABLED only for
        // enabled entries, and never for other types.
        PlayerConfig conf = PlayerConfig.getInstance();

        if (conf.getType().equals(PlayerConfig.TYPE_ALL)) {
            setResource(resource, true);
        } else if (conf.getType().equals(PlayerConfig.TYPE_ENABLED)) {
            if (this.enabled) {
                setResource(resource, true);
            } else {
                setResource(resource, false);
            }
        } else {
            setResource(resource, false);
        }
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String newComment) {
        comment = newComment;
    }

    public String getLocation() {
        return location;
    }

    public String getDisplayText() {
        // An explicit or built display text wins. It is null when no info was loaded, so the text
        // is then built here from the stored title and the duration field.
        if (displayText == null) {
            if (duration > 0) {
                String length = formatDuration();
                return "(" + length + ") " + title;
            } else {
                return this.title;
            }
        } else {
            return displayText;
        }
    }

    public String getTitle() {
        return this.title;
    }

    public String getResource() {
        return resource;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public long getDuration() {
        // Info duration is used only when positive, so info reporting 0 or -1 falls back to the
        // caller's value.
        if ((info != null) && (info.getDuration() > 0)) {
            return info.getDuration();
        } else {
            return duration;
        }
    }

    public int getBitRate() {
        // -1 marks the value as unknown while info is not loaded; the sample rate and channel
        // count getters do the same.
        if (info != null) {
            return info.getBitRate();
        } else {
            return -1;
        }
    }

    public int getSampleRate() {
        if (info != null) {
            return info.getSampleRate();
        } else {
            return -1;
        }
    }

    public int getChannelCount() {
        if (info != null) {
            return info.getChannelCount();
        } else {
            return -1;
        }
    }

    // Multiple selection
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setResource(String resource) {
        setResource(resource, false);
    }

    public void setResource(String resource, boolean loadInfos) {
        this.resource = resource;

        // Info is fetched only when asked for and the resource is non-empty; otherwise any info
        // loaded earlier is kept even though the resource changed.
        if (loadInfos && (this.resource != null)
                && !this.resource.equals("")) {
            info = AudioInfoRegistry.getInstance().getAudioInfo(resource);
        }

        // Always update displaytext
        displayText = buildDisplayText();
    }

    public String formatDuration() {
        long lengthInt = getDuration();
        String length = "";

        if (lengthInt > -1) {
            // Worked example: 3725 gives time 62, hours 1, minutes 2 and seconds 3725 - 120 - 3600
            // = 5, so the text is 01:02:05; 125 gives 02:05 with no hour part.
            int time = (int) Math.floor(lengthInt / 60);
            int hours = (int) Math.floor(time / 60);
            int minutes = time - (hours * 60);
            int seconds = (int) (lengthInt - (minutes * 60) - (hours * 60 * 60));

            if (hours > 0) {
                length += TextUtil.padLeft("" + hours, '0', 2) + ":";
            }

            length += TextUtil.padLeft("" + minutes, '0', 2);
            length += ":" + TextUtil.padLeft("" + seconds, '0', 2);
        } else {
            // Unknown durations print as the raw number, for example -1.
            length = "" + lengthInt;
        }

        return length;
    }

    public String buildDisplayText() {
        if (info == null) {
            // Returning null here makes getDisplayText build its text from the stored title
            // instead.
            return null;
        }

        String displayLength = formatDuration();

        // An empty info title counts as missing; with both title and artist the result looks like
        // (03:10) Song - Artist.
        if ((info.getTitle() != null) && !info.getTitle().equals("")) {
            if ((info.getArtist() != null)
                    && !info.getArtist().equals("")) {
                if (getDuration() > 0) {
                        return "(" + displayLength + ") " + info.getTitle()
                                + " - " + info.getArtist();

                } else {
                        return info.getTitle() + " - "
                                + info.getArtist();

                }
            } else {
                if (getDuration() > 0)
                 {
                    return "(" + displayLength + ") " + info.getTitle();
                } else {
                    return info.getTitle();
                }
            }
        }
        // Info exists but has no usable title, so the stored title is used.
        if (getDuration() > 0) {
            return "(" + displayLength + ") " + title;
        } else {
            return title;
        }
    }

    public void setDisplayText(String text) {
        displayText = text;
    }

    public String getIdentity() {
        if (info == null) {
            // The identity joins a duration and a name with a comma, for example 190,Song -
            // Artist; this branch and the last fallback use the duration field rather than the
            // info duration.
            return duration + "," + title;
        } else {
            // Unlike the display text, empty info strings are accepted here; only null skips a
            // branch.
            if ((info.getTitle() != null) && (info.getArtist() != null)) {
                    return getDuration() + ","
                            + info.getTitle() + " - " + info.getArtist();

            }

            if (info.getTitle() != null) {

                    return getDuration() + "," + info.getTitle();
            }

            return duration + "," + title;
        }
    }

    public AudioInfo getInfo() {
        if (info == null) {
            // Loads on first use and also rebuilds the display text; with a null or empty
            // resource, info stays null and every call tries again.
            setResource(resource, true);
        }

        return info;
    }
}
