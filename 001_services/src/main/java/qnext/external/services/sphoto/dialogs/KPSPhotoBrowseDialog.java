/*
 * A skinned photo browse dialog that is built by createDialog and wired up in initialize, and that
 * tears itself down once hidden. Its rotate actions go to a private ImageRotator, which turns each
 * photo selected in the skin's selection menu by a quarter turn. Pressing the close button stores
 * the current selection and hides the dialog. The hide notification then queues destroy, and
 * disposal detaches the listeners and clears the fields. GraphHost calls are forwarded to a
 * private GraphItem.
 */
package qnext.external.services.sphoto.dialogs;

import com.qnext.skin.SkinException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.external.services.common.gui.skin.SkinDialog;
import qnext.external.services.lib.graph.build.BuildGraph;
import qnext.external.services.lib.filter.dynamic.DynamicFilter;
import qnext.external.services.lib.graph.build.GraphHost;
import qnext.external.services.lib.graph.build.GraphItem;
import qnext.external.services.sphoto.client.gui.skin.NameProviderBase;
import qnext.external.services.sphoto.client.gui.skin.PhotoActionController;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.ui.loader.image.ImageBrowseListener;
import qnext.external.services.sphoto.ui.loader.image.ImageLoaderThread;
import qnext.external.services.sphoto.photomenu.PhotoMenu;
import qnext.external.services.sphoto.photomenu.QCastSelectionMenu;
import qnext.external.services.sphoto.ui.view.browse.BrowseSkin;
import qnext.external.services.sphoto.ui.view.browse.ViewerResources;
import qnext.services.api.SkinAPI;

public class KPSPhotoBrowseDialog extends SkinDialog implements GraphHost, ImageBrowseListener {
    /**
     * Holds the build graph, dynamic filter and debug name that the GraphHost methods forward to.
     */
    private DialogGraphItem graphItem = new DialogGraphItem();
    private BrowseSkin skin;
    private HideActionListener hideListener;
    private ImageRotator rotator;
    private ImageLoaderThread imageLoaderThread;
    private GuiConfiguration guiConfiguration;
    private List selectedPhotos;
    /**
     * Only the hide event matters here: it queues destroy with invokeLater, so disposal runs on a
     * later pass of the event queue rather than inside the hide notification.
     */
    private ComponentListener componentListener = new ComponentListener() {
        public void componentResized(ComponentEvent e) {
        }

        public void componentMoved(ComponentEvent e) {
        }

        public void componentShown(ComponentEvent e) {
        }

        public void componentHidden(ComponentEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    KPSPhotoBrowseDialog.this.destroy();
                }
            });
        }
    };


    public KPSPhotoBrowseDialog(SkinContainer skinContainer) throws SkinException {
        super(skinContainer);
    }


    /**
     * Configures a fresh BrowseSkin with the skin API, the parent frame and a name provider, then
     * builds the dialog from classBinding. The cast throws ClassCastException unless that class
     * yields a KPSPhotoBrowseDialog, and the loader thread is attached only after the build
     * returns.
     */
    public static KPSPhotoBrowseDialog createDialog(SkinAPI inSkinAPI, JFrame inParent, Class classBinding, ImageLoaderThread inImageLoader) {
        BrowseSkin browseSkin = new BrowseSkin();
        browseSkin.getSetup().setSkinAPI(inSkinAPI);
        browseSkin.getSetup().setParentFrame(inParent);
        browseSkin.getSetup().setNameProvider(new ViewerNameHolder());
        KPSPhotoBrowseDialog retVal = (KPSPhotoBrowseDialog) browseSkin.build(classBinding);
        retVal.imageLoaderThread = inImageLoader;
        return retVal;
    }


    /**
     * Must run before the dialog is used or disposed, because disposal dereferences skin and
     * rotator. The rotator is given the selection menu before it becomes the action controller,
     * because the rotate calls read viewerGroup.
     */
    public void initialize() {
        this.skin = (BrowseSkin) getSkinLayout();
        this.skin.getSkinContentPane().resizeComponents();

        this.rotator = new ImageRotator();
        this.rotator.viewerGroup = this.skin.getSelectionMenu();

        this.skin.getActionHandler().setController(rotator);

        this.hideListener = new HideActionListener();
        this.skin.getCloseButton().addActionListener(this.hideListener);

        this.addComponentListener(this.componentListener);
    }


    public ImageLoaderThread getImageLoaderThread() {
        return this.imageLoaderThread;
    }


    @Override
    public GuiConfiguration getGuiConfiguration() {
        return this.guiConfiguration;
    }


    @Override
    public void setGuiConfiguration(GuiConfiguration inGuiConfiguration) {
        this.guiConfiguration = inGuiConfiguration;
    }


    public void initConfig() throws Exception {
    }


    public PhotoMenu getVirutalPhotoView() {
        return null;
    }


    @Override
    public void setVisible(boolean b) {
        // Each showing starts with no stored selection, so getSelectedPhotos returns null until
        // the close button is pressed.
        if (true == b) {
            this.selectedPhotos = null;
        }
        super.setVisible(b);
    }


    @Override
    protected void doDisposeInSwingThread() {
        this.removeComponentListener(this.componentListener);
        this.skin.getCloseButton().removeActionListener(this.hideListener);
        this.rotator.destroy();
        super.doDisposeInSwingThread();
        this.selectedPhotos = null;
        this.guiConfiguration = null;
        this.rotator = null;
        this.skin = null;
    }


    protected GraphItem getGraphItem() {
        return this.graphItem;
    }


    public String getDbgName() {
        return this.getGraphItem().getDbgName();
    }


    public BuildGraph getBuildGraph() {
        return this.getGraphItem().getBuildGraph();
    }


    public void setBuildGraph(BuildGraph g) {
        this.getGraphItem().setBuildGraph(g);
    }


    public DynamicFilter getDynamicFilter() {
        return this.getGraphItem().getDynamicFilter();
    }


    public void setDynamicFilter(DynamicFilter newValue) {
        this.getGraphItem().setDynamicFilter(newValue);
    }


    /**
     * Null while the dialog is shown and after disposal; otherwise it holds what the selection
     * menu returned when the close button was pressed.
     */
    public List getSelectedPhotos() {
        return this.selectedPhotos;
    }


    private class HideActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The photos picked are kept; hiding fires componentHidden, which in turn destroys the
            // dialog.
            KPSPhotoBrowseDialog.this.selectedPhotos = KPSPhotoBrowseDialog.this.rotator.viewerGroup.getSelectedPhotos();
            KPSPhotoBrowseDialog.this.setVisible(false);
        }
    }


    private static class DialogGraphItem extends GraphItem {
    }


    private static class ViewerNameHolder extends NameProviderBase {
        @Override
        protected String resolveName() {
            return ViewerResources.getInstance().getName();
        }
    }


    private static class ImageRotator extends PhotoActionController {
        /**
         * Set by initialize to the skin's selection menu and cleared by destroy; both rotate
         * methods read it.
         */
        public QCastSelectionMenu viewerGroup;
        private int destroyState = 0;


        @Override
        public void rotateRight() {
            // Turns each selected photo by +90, and an empty selection does nothing. The raw list
            // is cast to PhotoImage elements, so any other element type fails with
            // ClassCastException inside the loop.
            for (PhotoImage thisPhotoImage : (List<PhotoImage>) this.viewerGroup.getSelectedPhotos()) {
                thisPhotoImage.rotate(90);
            }
        }


        @Override
        public void rotateLeft() {
            for (PhotoImage thisPhotoImage : (List<PhotoImage>) viewerGroup.getSelectedPhotos()) {
                thisPhotoImage.rotate(-90);
            }
        }

        @Override
        public void destroy() {
            // The first call moves destroyState from 0 to 1 under the lock, then falls through to
            // the base destroy and clears viewerGroup. A later call finds 1 and returns early.
            if (0 == this.destroyState) {
                synchronized (this) {
                    if (0 == this.destroyState) {
                        this.destroyState = 1;
                    }
                }
            } else if (1 == this.destroyState) {
                return;
            }
            super.destroy();

            this.viewerGroup = null;
        }


    }

}
