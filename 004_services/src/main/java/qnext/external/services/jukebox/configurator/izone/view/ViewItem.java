package qnext.external.services.jukebox.configurator.izone.view;

import com.qnext.utility.Toolbox;

import java.awt.Dimension;
import java.awt.Image;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import sun.awt.shell.ShellFolder;

import qnext.external.services.common.gui.list.ListItem;
import qnext.external.services.common.gui.resources.ResourceProvider;

class ViewItem implements ListItem {
    /**
     * Maps the icon indexes</p>
     */
    private final static int ICON_SMALL_INDEX = 0;
    private final static int ICON_LARGE_INDEX = 1;

    /**
     * Holds the entry's display items and icons</p>
     */
    private final String[] items;
    private final Icon[] icons = new Icon[2];
    private final String tooltip;

    /**
     * Holds the entries identification key</p>
     */
    private final String fullPathKey;
    private final String fullPath;

    /**
     * Constructs a view entry object
     * @param items the entry's data
     * @param smallIcon the image to use for smallicon display
     * @param largeIcon the image to use for largeicons display
     * @param tooltip the entries tooltip, null if none
     * @param fullPath the entries full path
     *
     * @throws NullPointerException if the identifying object
     * is null
     */
    protected ViewItem(final String[] items, final Icon smallIcon,
            final Icon largeIcon, final String tooltip, final String fullPath) {
        // Set the display fields
        this.items = items;

        // Set the icons
        icons[ICON_SMALL_INDEX] = smallIcon;
        icons[ICON_LARGE_INDEX] = largeIcon;

        // Set the tooltip
        this.tooltip = tooltip;

        // Validate the entry identification key and set it
        if (null == fullPath) {
            throw new NullPointerException(
                    "The identifying 'fullPath' of a view item can not be NULL");
        }
        // Lowercased so equality and hashing ignore case; for example "C:\Music\A.mp3"
        // and "c:\music\a.mp3" are the same item.
        fullPathKey = fullPath.toLowerCase();
        this.fullPath = fullPath;
    }

    /**
     * Gets the view item items, column by column</p>
     * @return the view items items
     */
    public String[] getItems() {
        return items;
    }

    /**
     * Gets the view item icon</p>
     * @param realisticSize the real cell size, determined by the current look and feel, that
     * can be used to select the correct icon to display
     *
     * @return the view item icon
     */
    public Icon getIcon(final Dimension realisticSize) {
        // Either dimension at 32 or more selects the large icon: 32x16 gives large, 31x31 gives
        // small, and a null size gives small.
        int iconIndex = ICON_SMALL_INDEX;
        if ((null != realisticSize)
                && ((realisticSize.width >= 32)
                || (realisticSize.height >= 32))) {
            iconIndex = ICON_LARGE_INDEX;
        }
        return icons[iconIndex];
    }

    /**
     * Gets the view item tooltip</p>
     * @return the view item tooltip text or null if none
     */
    public String getTooltip() {
        return tooltip;
    }

    /**
     * @see ListItem#getIdentifier()
     */
    public String getIdentifier() {
        return fullPath;
    }

    @Override
    public boolean equals(final Object o) {
        // Identical objects
        if (this == o) {
            return true;
        }
        // Different types
        if (false == o instanceof ViewItem) {
            return false;
        }
        // Compare full paths
        final ViewItem v = (ViewItem) o;
        // Only the lowercased path decides equality; display items, icons and tooltip are ignored.
        if (false == fullPathKey.equals(v.fullPathKey)) {
            return false;
        }
        // The same
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same key that equals compares, so equal items always hash alike.
        return fullPathKey.hashCode();
    }

    /**
     * Returns the shell's icon for the file when one can be obtained, otherwise a generic folder
     * or file icon from the resources.
     */
    private static Icon loadFileIcon(final ResourceProvider resources,
            final File file, final boolean folder, final boolean large) {
        // Check for a valid file or folder
        ShellFolder shellFolder = null;
        if (null != file) {
            // Check for a shell folder
            if (false == file instanceof ShellFolder) {
                // Any failure to get a shell folder leaves it null, which falls through to the
                // generic icon.
                try {
                    // Try to create a shell folder
                    shellFolder = ShellFolder.getShellFolder(file);
                } catch (final Throwable t) {
                    // Ignore any errors
                }
            } else {
                // Use the existing
                shellFolder = (ShellFolder) file;
            }
        }

        // Create the icon to return
        Icon icon = null;
        if (null != shellFolder) {
            // Load the shell item icon
            final Image image = shellFolder.getIcon(large);
            if (null != image) {
                // Create new icon and set the file description
                icon = new ImageIcon(image, shellFolder.getFolderType());
            }
        }

        // Check whether to load generic icons or to use the shell ones
        if (null == icon) {

            // Load the requested icon
            String key = null;
            if (folder) {
                key = large ? "Image.Folder.Closed.Large" : "Image.Folder.Closed.Small";
            } else {
                key = large ? "Image.File.Large" : "Image.File.Small";
            }
            icon = resources.getIcon(key);
        }

        // Return the result
        return icon;
    }

    private static String formatSize(final long size) {
        // Renders a byte count with the B, KB or MB suffix.
        return Toolbox.bytesToDisplay(size, " B", " KB", " MB");
    }

    /**
     * Creates a view item through the specified view item source
     * @param resourceItem the Resource item to return a view item
     * for
     * @param resources the resource provider
     * @return view item the view item ready for displaying</p>
     * @throws IllegalArgumentException if the specified view item source is neither
     * a song nor an analysed file resource
     */
    static ViewItem create(ResourceItem resourceItem, final ResourceProvider resources) {
        // Only SongResource and AnalysedFileResource are supported; an item implementing both is
        // treated as a song.
        ViewItem result = null;

        // Handle any supported song source
        if (resourceItem instanceof SongResource) {
            result = SongViewItem.fromSong((SongResource) resourceItem, resources);
        } else if (resourceItem instanceof AnalysedFileResource) {
            result = AnalysedFileItem.fromFile((AnalysedFileResource) resourceItem, resources);
        } else {
            // Not recognized source
            throw new IllegalArgumentException(
                    "Not valid IJBIZoneViewItemResource implementor");
        }

        // Return the result
        return result;
    }

    /**
     * Creates a bare view item identified by the specified full path
     * @param fullPath the path of the item to return the ViewItem for
     * @return the view item that represents the specified path
     */
    static ViewItem forFullPath(final String fullPath) {
        // Bare item carrying only an identity; since equals compares the path alone, it can be
        // used to find and remove a full item in the model.
        return new ViewItem(null, null, null, null, fullPath);
    }

    /**
     * Represents a view item that is created for the specified AnalysedFileResource implementor</p>
     */
    private static class AnalysedFileItem extends ViewItem {
        private AnalysedFileItem(final String[] items, final Icon smallIcon,
                final Icon largeIcon, final String tooltip, final String fullPath) {
            super(items, smallIcon, largeIcon, tooltip, fullPath);
        }

        /**
         * Creates a view item for the specified analysed file resource
         * @param file the file for which to return the view item
         * @param resources the resource provider
         * @return the view item ready for displaying
         */
        static AnalysedFileItem fromFile(final AnalysedFileResource file,
                final ResourceProvider resources) {
            // Extract the file details
            final String fileName = (String) file.get(AnalysedFileResource.FILE_NAME_KEY);
            // The count and size must be present as Long; a missing or differently typed value
            // throws here.
            final long songsCount = ((Long) file.get(AnalysedFileResource.SONGS_COUNT_KEY)).longValue();
            final long songsSize = ((Long) file.get(AnalysedFileResource.SONGS_SIZE_KEY)).longValue();
            final String filePath = (String) file.get(AnalysedFileResource.FILE_PATH_KEY);

            // Setup the items and icon
            final String[] items = new String[]{
                fileName,
                resources.getString("IDS_JB_IZONE_VIEW_ITEM_SONGS",
                new Object[]{Long.valueOf(songsCount)}),
                formatSize(songsSize)
            };
            // Recognized file
            final File shellFile = new File(filePath);
            // Both icons are requested as folder icons, so the generic fallback is the closed
            // folder image.
            final Icon smallIcon = loadFileIcon(resources, shellFile, true, false);
            final Icon largeIcon = loadFileIcon(resources, shellFile, true, true);

            // Return created item
            return new AnalysedFileItem(items, smallIcon, largeIcon, filePath, filePath);
        }
    }

    /**
     * Represents a view item that is created for the specified SongResource implementor</p>
     */
    private static class SongViewItem extends ViewItem {
        private SongViewItem(final String[] items, final Icon smallIcon,
                final Icon largeIcon, final String tooltip, final String fullPath) {
            super(items, smallIcon, largeIcon, tooltip, fullPath);
        }

        /**
         * Creates a view item for the specified song resource
         * @param song the song for which to return the view item
         * @param resources the resource provider
         * @return the view item ready for displaying
         */
        static SongViewItem fromSong(final SongResource song, final ResourceProvider resources) {
            // Extract the song details
            final String title = (String) song.get(SongResource.TITLE_KEY);
            final String album = (String) song.get(SongResource.ALBUM_KEY);
            final String artist = (String) song.get(SongResource.ARTIST_KEY);
            final String genre = (String) song.get(SongResource.GENRE_KEY);

            // Setup the items and icon
            final String[] items = new String[]{title, album, artist, genre};
            final String[] tooltipKeys = new String[]{"IDS_JB_IZONE_VIEW_ITEM_TOOLTIP_TITLE",
                "IDS_JB_IZONE_VIEW_ITEM_TOOLTIP_ALBUM",
                "IDS_JB_IZONE_VIEW_ITEM_TOOLTIP_ARTIST",
                "IDS_JB_IZONE_VIEW_ITEM_TOOLTIP_GENRE"
            };
            final String tooltip = buildTooltip(resources, items, tooltipKeys);
            // String.valueOf turns a missing id into the text "null" rather than null, so the
            // constructor's null check never fires for songs.
            final String fullPath = String.valueOf(song.get(SongResource.SONG_ID_KEY));
            final Icon smallIcon = resources.getIcon("Jukebox.IZone.Song");
            final Icon largeIcon = resources.getIcon("Jukebox.Song");

            // Return created item
            return new SongViewItem(items, smallIcon, largeIcon, tooltip, fullPath);
        }

        /**
         * Builds one tooltip line per non-empty value, in order; for example, only title and genre
         * set gives two lines.
         */
        private static String buildTooltip(final ResourceProvider resources,
                final String[] values, final String[] keys) {
            // Check for valid resource provider
            if (null == resources) {
                // Without resources there is no tooltip at all; with resources but no filled
                // values the result is an empty string.
                return null;
            }

            // Unite all the filled in values into a tooltip
            final StringBuilder builder = new StringBuilder();
            boolean firstPrinted = true;

            // Iterate for each defined tooltip item or value and combine then together
            for (int i = 0; (i < values.length) && (i < keys.length); i++) {
                final String value = values[i];

                // check for a filled in value
                if ((null != value) && (value.length() > 0)) {
                    if (false == firstPrinted) {
                        builder.append('\n');
                    }

                    // Add the current value to the tooltip
                    builder.append(resources.getString(keys[i],
                            new Object[]{value}));
                    firstPrinted = false;
                }
            }
            return builder.toString();
        }
    }
}
