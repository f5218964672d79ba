/*
 * Fills a properties dialog from one PhotoImage. It first sets fixed rows for file name, size in
 * pixels and megapixels, modification date, file size, bit depth, rotation, type, encoding and
 * frame rate. It then adds a row for each remaining tag whose key is not in alExclude.
 * setPhotoImage and setPhotoSkinLayout must be called before onInit and updateProperties, which
 * dereference both. onInit subscribes propertiesListener to the photo, so each data change reruns
 * updateProperties; the dialog destroys itself once hidden, and disposal unsubscribes from the
 * photo.
 */
package qnext.external.services.sphoto.dialogs;

import com.qnext.skin.SkinException;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import qnext.external.services.common.data.interf.DataChangeListener;
import qnext.external.services.common.gui.properties.PropertiesDialogBase;
import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.external.services.sphoto.client.gui.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;

public class KPSPropertiesDialog extends PropertiesDialogBase {
    private PhotoImage photoImage;
    private PhotoSkinLayout photoSkinLayout;
    private DestroyOnHideListener componentListener;
    /**
     * Tag keys that the generic tag loop skips: the ones that already have a dedicated row, plus
     * others not meant for display. Arrays.asList makes the list fixed-size, so add or remove
     * throws UnsupportedOperationException.
     */
    public static final List alExclude;
    /**
     * The only tag keys whose rows are made editable; every other listed tag is set read-only.
     */
    private static final List userTextKeys;


    public KPSPropertiesDialog(SkinContainer skinContainer, boolean modal) throws SkinException {
        super(skinContainer, modal);
        init();
    }


    public KPSPropertiesDialog(SkinContainer skinContainer) throws SkinException {
        super(skinContainer);
        init();
    }


    protected void init() {
        componentListener = new DestroyOnHideListener();
        this.addComponentListener(componentListener);
    }


    private class DestroyOnHideListener implements ComponentListener {
        public void componentResized(ComponentEvent e) {
        }


        public void componentMoved(ComponentEvent e) {
        }


        public void componentShown(ComponentEvent e) {
        }


        /**
         * Destroys the dialog directly inside the hide notification, with no deferral to the event
         * queue.
         */
        public void componentHidden(ComponentEvent e) {
            KPSPropertiesDialog.this.destroy();
        }
    }


    public void setPhotoImage(PhotoImage photoImage) {
        this.photoImage = photoImage;
    }


    public void setPhotoSkinLayout(PhotoSkinLayout photoSkinLayout) {
        this.photoSkinLayout = photoSkinLayout;
    }


    @Override
    protected void onInit() {
        // Relies on setPhotoImage having been called; a null photo throws NullPointerException
        // here.
        photoImage.addDataChangeListener(propertiesListener);
    }


    @Override
    protected void updateProperties() {
        // Get the file name
        String photoName = photoImage.getFileName();
        setProperty(localize(SkinLocalePhoto.propFileNameLabel), photoName);

        // Update the file type icon
        String type = photoImage.getString("Type");
        String encoding = photoImage.getString("Encoding");

        // When there is no encoding, the header icon stays as it was.
        if (null != encoding) {
            // The value is lowercased. jpeg and tiff are shortened, png, bmp, gif and tga are
            // kept, and any other value becomes movie. For example, "MPEG" becomes "mpeg" and then
            // "movie", so every non-null encoding selects one of seven icons.
            encoding = encoding.toLowerCase();

            if (encoding.equals("jpeg")) {
                encoding = "jpg";
            } else if (encoding.equals("tiff")) {
                encoding = "tif";
            } else if (false == encoding.equals("png")
                    && false == encoding.equals("bmp")
                    && false == encoding.equals("gif")
                    && false == encoding.equals("tga")) {
                encoding = "movie";
            }

            ImageIcon fileIcon = null;
            if (encoding.equals("bmp")) {
                fileIcon = photoSkinLayout.getBmpIcon();
            } else if (encoding.equals("gif")) {
                fileIcon = photoSkinLayout.getGifIcon();
            } else if (encoding.equals("jpg")) {
                fileIcon = photoSkinLayout.getJpgIcon();
            } else if (encoding.equals("png")) {
                fileIcon = photoSkinLayout.getPngIcon();
            } else if (encoding.equals("tga")) {
                fileIcon = photoSkinLayout.getTgaIcon();
            } else if (encoding.equals("tif")) {
                fileIcon = photoSkinLayout.getTifIcon();
            } else if (encoding.equals("movie")) {
                fileIcon = photoSkinLayout.getMovieIcon();
            }

            if (null != fileIcon) {
                this.header.getIconLabel().setIcon(fileIcon);
            }
        }
        setTitleName(photoName);

        // Dimensions in pixels
        int w = photoImage.getInt("Width [Pixels]");
        int h = photoImage.getInt("Height [Pixels]");
        String wh = "";
        // A zero width or height leaves the row empty. Megapixels divide by 1024 twice: 1600 x
        // 1200 is 1,920,000 pixels, about 1.83, which #.# shows as "1600 x 1200 (1.8 <label>)".
        if ((0 != w) && (0 != h)) {
            wh = "" + w + " x " + h;
            double mpx = (w * h) / 1024.0d / 1024.0d;
            DecimalFormat df = new DecimalFormat("#.#");
            wh += " (" + df.format(mpx) + " " + localize(SkinLocalePhoto.propMpxLabel) + ")";
        }
        setProperty(localize(SkinLocalePhoto.propImageSizeLabel), wh);

        // Date modified
        String modifiedDate = "";
        long date = photoImage.getLong("DateModified");
        // 0 means no date and gives an empty row. Any other value is read as milliseconds since
        // the epoch and printed by Date.toString in the default time zone.
        if (0 != date) {
            modifiedDate = new Date(date).toString();
        }
        setProperty(localize(SkinLocalePhoto.propDateModifLabel), modifiedDate);

        // File size
        long size = photoImage.getLong("Size [Bytes]");
        setProperty(localize(SkinLocalePhoto.propFileSizeLabel), formatSize(size));

        // Bit depth
        int bitDepth = photoImage.getInt("BitDepth");
        // Written without a check, so a value of 0 appears as 0 bits.
        setProperty(localize(SkinLocalePhoto.propDepthLabel), "" + bitDepth + " " + localize(SkinLocalePhoto.propBitsLabel));

        // Rotation
        int rotationDegree = photoImage.getInt("RotationDegree");
        // Unrotated photos get no rotation row.
        if (0 != rotationDegree) {
            setProperty(localize(SkinLocalePhoto.propRotationLabel), ("" + rotationDegree) + " " + localize(SkinLocalePhoto.propRotationUnitLabel));
        }

        // File Type
        if (null != type) {
            setProperty(localize(SkinLocalePhoto.propTypeLabel), type);
        }

        // Encoding
        encoding = photoImage.getString("Encoding");
        if (null != encoding) {
            setProperty(localize(SkinLocalePhoto.propEncodingLabel), encoding);
        }

        // Framerate
        float frRate = photoImage.getFloat("FrameRate");
        // Rates up to 0.1, including 0, get no row.
        if (0.1f < frRate) {
            setProperty(localize(SkinLocalePhoto.propFrameRateLabel), "" + frRate + " " + localize(SkinLocalePhoto.propFrameRateUnitLabel));
        }

        // Set all the other tags
        for (Map.Entry tag : (Iterable<Map.Entry>) photoImage) {
            String tagName = (String) tag.getKey();
            String tagValue = (String) tag.getValue();
            if ((null != tagValue)
                    && (null != tagName)
                    && (false == alExclude.contains(tagName))) {
                if (-1 == indexOfProperty(tagName)) {
                    setProperty(tagName, tagValue);
                }
                setPropertyEditable(tagName, userTextKeys.contains(tagName));
            }
        }

        // Update the skin layout
        getSkinContentPane().resizeComponents();
    }


    public void showDialog() {
        this.setEnabled(false);
        this.setVisible(true);
    }


    @Override
    public void updateSize() {
        // Make sure the size of the panel does not change
    }


    @Override
    protected void doDisposeInSwingThread() {
        // The photo is unsubscribed before the field is cleared, and the base class disposes last.
        this.photoImage.removeDataChangeListener(this.propertiesListener);
        this.photoImage = null;
        if (null != componentListener) {
            this.removeComponentListener(componentListener);
        }
        this.photoSkinLayout = null;
        super.doDisposeInSwingThread();
    }


    static {
        alExclude = Arrays.asList(new String[]{"Name", "Type", "Width [Pixels]",
            "Height [Pixels]", "DateModified", "Size [Bytes]", "BitDepth",
            "RotationDegree", "Encoding", "FrameRate", "Error",
            "MaxAllowedHorizontalResolution", "MaxAllowedVerticalResolution", "url"});

        userTextKeys = Arrays.asList(new String[]{"Image Description", "User Comment",
                    "Artist", "Copyright"});
    }

    /**
     * The same instance is added in onInit and removed during disposal, so the removal matches the
     * subscription.
     */
    private DataChangeListener propertiesListener = new DataChangeListener() {
        @Override
        public void onDataChanged(Object inSender) {
            KPSPropertiesDialog.this.updateProperties();
        }
    };

}
