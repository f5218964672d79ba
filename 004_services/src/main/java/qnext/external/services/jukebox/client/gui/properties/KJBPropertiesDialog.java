/*
 * Shows the properties of one or more selected jukebox items in an editable key/value table.
 * Before the dialog is initialised, the caller supplies the items, the client GUI, the browser
 * panel and the edit permission through the setters. afterInit then starts one ViewSource per
 * item, and all of them report to a shared MetadataCollector. The collector merges each field into
 * the volatile fields, so a field whose value differs between items becomes the "various" marker.
 * After the last report, updateProperties fills the rows, icon, message and edit mode on the Swing
 * event thread. Confirming sends a TagUpdateMessage with the edited tag rows, and hiding the
 * dialog tears down the view sources and the dialog itself.
 */
package qnext.external.services.jukebox.client.gui.properties;

import com.qnext.skin.SkinException;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Version;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.Waitable;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.gui.tabledialog.KeyValueTableDialog;
import qnext.external.services.common.gui.skin.SkinWindowContext;
import qnext.external.services.ext.audiocodecs.sampled.metadata.tags.GenreNormalizer;
import qnext.external.services.jukebox.client.control.ViewSource;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.SkinLabels;
import qnext.external.services.jukebox.common.library.message.TagUpdateMessage;
import qnext.external.services.jukebox.common.library.message.TagUpdateCancelMessage;
import qnext.external.services.jukebox.common.library.MediaNode;
import qnext.external.services.lib.holder.ValueHolder;
import qnext.services.api.SkinAPI;

public class KJBPropertiesDialog extends KeyValueTableDialog
{
    private boolean allowEdit;
    /**
     * Holds NodeId elements; their order fixes the order of viewSources and of the sent duids, and
     * the first element is the node every command is addressed to.
     */
    private List items;
    private JukeboxBrowserPanel browserPanel;
    private KJBPropertiesDialog.DialogHideListener componentListener;
    private KJBClientGui clientGui;
    private ViewSource[] viewSources;
    /**
     * Localized marker that has two jobs: it is the merged value when items disagree, and
     * onConfirm uses it to recognise rows it must not send.
     */
    private final String variousValues = localize(qnext.external.services.jukebox.common.ui.locale.SkinLocale.variousValuesId);

    /**
     * Written by MetadataCollector as each item reports and read by updateProperties on the event
     * thread; null means no item has reported that field yet.
     */
    private volatile String title;
    private volatile String artist;
    private volatile String album;
    private volatile String genre;
    private volatile String duration;
    private volatile String dateModified;
    private volatile String fileSize;
    private volatile KJBPropertiesDialog.AudioFormatType audioFormat;
    private volatile String fileName;

    /**
     * A sorted copy, so GenreNormalizer's own array keeps its order; the copy supplies the genre
     * choices in edit mode.
     */
    private final static String[] genres = GenreNormalizer.GENRES.clone();
    static
    {
        Arrays.sort(genres, String.CASE_INSENSITIVE_ORDER);
    }

    public KJBPropertiesDialog(SkinWindowContext skinContext) throws SkinException
    {
        super(skinContext);
        componentListener = new KJBPropertiesDialog.DialogHideListener();
        addComponentListener(componentListener);
    }

    public void setItems(List items)
    {
        this.items = items;
    }

    public void setClientGui(KJBClientGui clientGui)
    {
        this.clientGui = clientGui;
    }

    public void setAllowEdit(boolean allowEdit)
    {
        this.allowEdit = allowEdit;
    }

    public void setBrowserPanel(JukeboxBrowserPanel browserPanel)
    {
        this.browserPanel = browserPanel;
    }

    @Override
    protected void afterInit()
    {
        // The dialog stays disabled until every item has reported; updateProperties decides
        // whether to enable it again.
        setEnabled(false);
        setEditMode(false);
        // With no items, no view source starts and updateProperties never runs, so the dialog
        // remains disabled and empty.
        if (items == null)
        {
            return;
        }
        int size = items.size();
        viewSources = new ViewSource[size];
        // The expected count equals the number of sources, so the table is filled once, after the
        // last report; with an empty list that never happens.
        KJBPropertiesDialog.MetadataCollector collector = new KJBPropertiesDialog.MetadataCollector(size);
        // The iterator and the index advance together; each element must be a NodeId or the cast
        // fails.
        Iterator iterator = items.iterator();
        for (int index = 0; index < size; index++)
        {
            ViewSource viewSource = new ViewSource(((NodeId) iterator.next()).getDuid());
            viewSources[index] = viewSource;
            viewSource.setOutListener(collector);
            viewSource.setConfigStore(clientGui.getServiceContainer().getConfigStore());
            viewSource.setParent(clientGui.getServiceContainer());
            viewSource.start();
        }
    }

    @Override
    protected void onConfirm()
    {
        super.onConfirm();
        int changed = 0;
        // Rows still showing this skin text, or the various marker, count as unset and are left
        // out of the update.
        String s = SkinLabels.getSkinText(dialogContext.getSkinAPI());
        // One slot per editable row, in row order, and null where nothing is sent. Example: two
        // songs with the same artist "A" but different titles give {null, "A", null, null} when
        // album and genre also differ; the shared artist is sent even if the user left it alone.
        String[] values = new String[4];
        for (int i2 = 0; i2 < 4; i2++)
        {
            Object valueAt = model.getValueAt(i2, 1);
            if (null != valueAt && !valueAt.equals(variousValues) && !valueAt.equals(s))
            {
                values[i2] = valueAt.toString();
                changed = 1;
            }
        }
        // If no row holds a real value, nothing is sent and the cancel flag stays untouched.
        if (0 == changed)
        {
            return;
        }
        // This flag makes the hide listener send a TagUpdateCancelMessage, so it is set only when an
        // edit command is actually sent.
        clientGui.setShowDetails(true);
        // Every selected item gets the same values, although the command is addressed only to the
        // first item's node.
        Duid[] duids = new Duid[items.size()];
        Iterator iterator = items.iterator();
        for (int i2 = 0; i2 < duids.length; i2++)
        {
            duids[i2] = ((NodeId) iterator.next()).getDuid();
        }
        TagUpdateMessage command = new TagUpdateMessage();
        command.setDuids(duids);
        command.setValues(values);
        ((IDataCommandable) clientGui.getServiceContainer().getRegistry().lookup(IDataCommandable.class))
                .handle((NodeId) items.get(0), command);
    }

    private void updateProperties()
    {
        // Artist, album and genre go through resolveSkinText before they are shown; title is not.
        SkinAPI api = dialogContext.getSkinAPI();
        artist = SkinLabels.resolveSkinText(api, artist);
        album = SkinLabels.resolveSkinText(api, album);
        genre = SkinLabels.resolveSkinText(api, genre);
        setRowValue(localize(qnext.external.services.jukebox.common.ui.locale.SkinLocale.columnTitleId), title);
        setRowValue(localize(qnext.external.services.jukebox.common.ui.locale.SkinLocale.columnArtistId), artist);
        setRowValue(localize(qnext.external.services.jukebox.common.ui.locale.SkinLocale.columnAlbumId), album);
        // The genre label is kept because it also names the row that gets the genre choices below.
        String s = localize(qnext.external.services.jukebox.common.ui.locale.SkinLocale.columnGenreId);
        setRowValue(s, genre);
        setRowValue(localize(qnext.external.services.jukebox.common.ui.locale.SkinLocale.columnLengthId), duration);
        setRowValue(localize(qnext.external.services.jukebox.common.ui.locale.SkinLocale.columnModifiedId), dateModified);
        setRowValue(localize(qnext.external.services.jukebox.common.ui.locale.SkinLocale.columnFilesizeId), fileSize);

        // If no item reported an encoding, the type falls back to OTHER, which has no icon and
        // cannot be edited.
        if (null == audioFormat)
        {
            audioFormat = AudioFormatType.OTHER;
        }
        if (null == fileName)
        {
            fileName = "";
        }
        // A null icon (OTHER) leaves the current icon label untouched.
        ImageIcon icon = audioFormat.getIcon(browserPanel);
        if (null != icon)
        {
            layout.getIconLabel().setIcon(icon);
        }

        // When the file names differ, the message is the localized count text with its first "%0%"
        // replaced by the item count, for example 3 for three items; otherwise it is the single
        // file name.
        setMessage(fileName.equals(variousValues)
                ? localize(qnext.external.services.jukebox.common.ui.locale.SkinLocale.songsSelectedId).replaceFirst("%0%", Integer.toString(items.size()))
                : fileName);
        getSkinContentPane().resizeComponents();

        boolean editable = audioFormat.isEditable();
        // Editing needs both the caller's permission and an editable merged format.
        boolean enable = allowEdit && editable;
        setEnabled(enable);
        setEditMode(enable);
        if (enable)
        {
            // Only in edit mode does the genre row get the sorted genre list as its choices.
            setRowOptions(s, genres);
        }
    }

    // Only the first four rows (title, artist, album, genre) can be edited.
    @Override
    protected boolean canEditCell(int row, int column)
    {
        if (3 < row)
        {
            return false;
        }
        return super.canEditCell(row, column);
    }

    public void showDialog()
    {
        setVisible(true);
    }

    public void onStart()
    {
    }

    @Override
    protected void release()
    {
        if (null != componentListener)
        {
            removeComponentListener(componentListener);
        }
        super.release();
    }

    /**
     * Replaces only the first NodeId whose duid matches, with a new NodeId of the media node type
     * and version zero; if none matches, the list is unchanged. The list must support
     * ListIterator.set.
     */
    public void replaceDuid(Duid oldDuid, Duid newDuid)
    {
        ListIterator iterator = items.listIterator();
        while (iterator.hasNext())
        {
            if (((NodeId) iterator.next()).getDuid().equals(oldDuid))
            {
                iterator.set(new NodeId(MediaNode.tuid, newDuid,
                        Version.getZero()));
                break;
            }
        }
    }

    @Override
    public void setLocked(boolean locked)
    {
        super.setLocked(locked);
    }

    /**
     * Hiding ends the dialog's life: an optional cancel, then every view source is destroyed, then
     * the dialog itself.
     */
    private class DialogHideListener implements ComponentListener
    {
        public void componentHidden(ComponentEvent event)
        {
            // The flag is set by onConfirm after it sends an edit, so the cancel goes to the same
            // first node.
            if (clientGui.isShowDetails())
            {
                ((IDataCommandable) clientGui.getServiceContainer().getRegistry().lookup(IDataCommandable.class))
                        .handle((NodeId) items.get(0), new TagUpdateCancelMessage());
            }
            // viewSources stays null when afterInit returned early because items was null.
            if (null != viewSources)
            {
                for (int i1 = 0; i1 < viewSources.length; i1++)
                {
                    viewSources[i1].destroy();
                }
            }
            destroy();
        }

        public void componentMoved(ComponentEvent event)
        {
        }

        public void componentResized(ComponentEvent event)
        {
        }

        public void componentShown(ComponentEvent event)
        {
        }
    }

    /**
     * Each format knows its browser-panel icon and whether its tags may be edited; only OGG, MP3
     * and MULTI_EDIT are editable.
     */
    private enum AudioFormatType
    {
        OGG(true)
        {
            @Override
            public ImageIcon getIcon(JukeboxBrowserPanel panel)
            {
                return panel.getOggIcon();
            }
        },
        MP3(true)
        {
            @Override
            public ImageIcon getIcon(JukeboxBrowserPanel panel)
            {
                return panel.getMp3Icon();
            }
        },
        AAC(false)
        {
            @Override
            public ImageIcon getIcon(JukeboxBrowserPanel panel)
            {
                return panel.getAacIcon();
            }
        },
        WMA(false)
        {
            @Override
            public ImageIcon getIcon(JukeboxBrowserPanel panel)
            {
                return panel.getWmaIcon();
            }
        },
        WAV(false)
        {
            @Override
            public ImageIcon getIcon(JukeboxBrowserPanel panel)
            {
                return panel.getWavIcon();
            }
        },
        AU(false)
        {
            @Override
            public ImageIcon getIcon(JukeboxBrowserPanel panel)
            {
                return panel.getAuIcon();
            }
        },
        AIFF(false)
        {
            @Override
            public ImageIcon getIcon(JukeboxBrowserPanel panel)
            {
                return panel.getAiffIcon();
            }
        },
        OTHER(false)
        {
            @Override
            public ImageIcon getIcon(JukeboxBrowserPanel panel)
            {
                return null;
            }
        },
        MULTI_EDIT(true)
        {
            @Override
            public ImageIcon getIcon(JukeboxBrowserPanel panel)
            {
                return panel.getMultipleIcon();
            }
        },
        MULTI_NO_EDIT(false)
        {
            @Override
            public ImageIcon getIcon(JukeboxBrowserPanel panel)
            {
                return panel.getMultipleIcon();
            }
        };

        private final boolean editable;

        AudioFormatType(boolean editable)
        {
            this.editable = editable;
        }

        public boolean isEditable()
        {
            return editable;
        }


        public abstract ImageIcon getIcon(JukeboxBrowserPanel panel);

        /**
         * Checks run in the order written and the first substring hit wins, so the caller must
         * lowercase the input. For example, "audio/mpeg" has no "ogg" and matches "mpeg", giving
         * MP3.
         */
        public static KJBPropertiesDialog.AudioFormatType fromFormat(String s)
        {
            if (-1 != s.indexOf("ogg"))
            {
                return OGG;
            }
            if (-1 != s.indexOf("mpeg"))
            {
                return MP3;
            }
            if (-1 != s.indexOf("aac"))
            {
                return AAC;
            }
            if (-1 != s.indexOf("wma"))
            {
                return WMA;
            }
            if (-1 != s.indexOf("wav"))
            {
                return WAV;
            }
            if (-1 != s.indexOf("au"))
            {
                return AU;
            }
            if (-1 != s.indexOf("aiff"))
            {
                return AIFF;
            }
            return OTHER;
        }

        // Differing formats collapse to a multi-selection type, editable only if both are.
        public static KJBPropertiesDialog.AudioFormatType merge(KJBPropertiesDialog.AudioFormatType b1, KJBPropertiesDialog.AudioFormatType b2)
        {
            // A missing format counts as OTHER. Examples: MP3 with MP3 stays MP3, MP3 with OGG
            // gives MULTI_EDIT, and MP3 with WAV gives MULTI_NO_EDIT. Once the result is
            // MULTI_NO_EDIT, every later different format keeps it there, because that type is not
            // editable.
            if (b2 == null)
            {
                b2 = OTHER;
            }
            if (b1 == null)
            {
                b1 = b2;
            }
            else if (!b1.equals(b2))
            {
                if (b1.isEditable() && b2.isEditable())
                {
                    b1 = MULTI_EDIT;
                }
                else
                {
                    b1 = MULTI_NO_EDIT;
                }
            }
            return b1;
        }
    }

    /**
     * Receives one callback per view source and counts them, so it knows when all items have
     * reported.
     */
    private class MetadataCollector implements Waitable
    {
        private int count;
        private final int expectedCount;

        public MetadataCollector(int expectedCount)
        {
            this.expectedCount = expectedCount;
        }

        // Keeps a value shared by all items; differing values become the "various" marker.
        private String mergeValue(String current, String incoming)
        {
            // A missing value becomes "", so two items both lacking a tag still agree. For
            // example, "Rock", "Rock", "Jazz" yields "Rock", then "Rock", then the marker, and the
            // marker never changes back.
            if (incoming == null)
            {
                incoming = "";
            }
            if (current == null)
            {
                current = incoming;
            }
            else if (!current.equals(variousValues) && !current.equals(incoming))
            {
                current = variousValues;
            }
            return current;
        }

        public void onComplete(ValueHolder holder)
        {
            // A report without metadata adds nothing, but it still counts toward the expected
            // total, so the table is filled anyway.
            PropertyBag metadata = (PropertyBag) holder.getValue();
            if (metadata != null)
            {
                title = mergeValue(title, metadata.getString("Title"));
                artist = mergeValue(artist, metadata.getString("Artist"));
                album = mergeValue(album, metadata.getString("Album"));
                genre = mergeValue(genre, metadata.getString("Genre"));
                duration = mergeValue(duration, metadata.getString("Duration"));

                // A date of 0 is shown as an empty string rather than as the epoch.
                long dateModified = metadata.getLong("DateModified");
                String dateText;
                if (0 != dateModified)
                {
                    dateText = new Date(dateModified).toString();
                }
                else
                {
                    dateText = "";
                }
                KJBPropertiesDialog.this.dateModified = mergeValue(KJBPropertiesDialog.this.dateModified, dateText);

                String sizeText = formatSize(metadata.getLong("Size [Bytes]"));
                KJBPropertiesDialog.this.fileSize = mergeValue(KJBPropertiesDialog.this.fileSize, sizeText);

                String encoding = metadata.getString("Encoding");
                // With no encoding the format stays null, and merge treats it as OTHER.
                KJBPropertiesDialog.AudioFormatType format = null == encoding ? null : AudioFormatType.fromFormat(encoding.toLowerCase());
                audioFormat = AudioFormatType.merge(KJBPropertiesDialog.this.audioFormat, format);

                String name = metadata.getString("Name");
                // getName drops any directory part. A null name makes the File constructor throw;
                // the exception is printed, the name stays null, and mergeValue turns it into "".
                try
                {
                    name = new File(name).getName();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                fileName = mergeValue(fileName, name);
            }
            // Counted whether or not metadata was present.
            count++;
            if (count == expectedCount)
            {
                // updateProperties runs once, on the Swing event thread, because it changes the
                // components and reads every merged field.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        updateProperties();
                    }
                });
            }
        }
    }
}
