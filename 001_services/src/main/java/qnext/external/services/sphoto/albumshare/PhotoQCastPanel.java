package qnext.external.services.sphoto.albumshare;

import com.qnext.skin.InstanceTree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import qnext.external.services.common.data.interf.PropertyListener;
import qnext.external.services.common.gui.skin.ItemController;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.wizard.ConfigurationPanel;
import qnext.external.services.lib.graph.build.BuildGraph;
import qnext.external.services.sphoto.cell.ThumbnailPane;
import qnext.external.services.sphoto.client.gui.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.core.image.PhotoServiceConfig;
import qnext.external.services.sphoto.core.image.album.AlbumItem;
import qnext.external.services.sphoto.dialogs.KPSPhotoBrowseDialog;
import qnext.external.services.sphoto.dialogs.WatermarkDialog;
import qnext.external.services.sphoto.drm.options.DrmOptionsPanel;
import qnext.external.services.sphoto.drm.options.DrmSettingKeys;
import qnext.external.services.sphoto.photomenu.PhotoMenu;
import qnext.external.services.sphoto.photomenu.PhotoMenuProvider;
import qnext.external.services.sphoto.photomenu.PhotoPanel;
import qnext.external.services.sphoto.photomenu.QCastSelectionMenu;
import qnext.external.services.sphoto.ui.loader.image.ImageLoaderThread;
import qnext.services.api.SkinAPI;

/**
 * The album-share page of the properties dialog and the new-zone wizard: the tree of the shared
 * albums and the photos of the album shown. Albums are created, renamed and deleted in the tree;
 * photos are dropped or copied into the album shown. The page also keeps the protection options
 * of the shared photos, which its protection dialog edits (the settings store of the options).
 */
public class PhotoQCastPanel extends ConfigurationPanel implements SkinContext, PropertyListener, PhotoMenuProvider {

    private JComponent skinPane;
    private ImageLoaderThread loader;
    private BuildGraph buildGraph;
    private PhotoServiceConfig config;

    private final DefaultTreeModel albumModel = new DefaultTreeModel(new AlbumTreeNode(null)) {
        /** The editor listener renames the album; the node keeps its album **/
        @Override
        public void valueForPathChanged(TreePath path, Object newValue) {
            // Only redraws the row. The default would store the edited String as the user object,
            // and the cast in getAlbum would then fail.
            nodeChanged((TreeNode)path.getLastPathComponent());
        }
    };
    private JTree albumTree;

    /** Album whose photos the photo view shows **/
    private AlbumItem currentAlbum;

    /** Presenter holding the photo and selection menus **/
    private PhotoPanel presenter;
    private AlbumTreeEditorListener controller;

    /**
     * The skin view of the page: album tree, photo view and their buttons. The photo menus act
     * through the page's controller.
     */
    private final PhotoListView listView = new PhotoListView() {
        @Override
        public ItemController getItemController() {
            // Asked on each call, so the controller is made when a menu first needs it.
            return getController();
        }
    };

    /** Protection options: limits on, size step, watermark shown and its text **/
    private boolean protectionEnabled;
    private int sizeIndex;
    private boolean watermarkShown;
    private String watermarkText;

    public PhotoQCastPanel(SkinAPI skin) {
        super(skin);
    }

    public JComponent getSkinPane() {
        return skinPane;
    }

    public void setSkinPane(JComponent skinPane) {
        this.skinPane = skinPane;
    }

    public SkinAPI getSkin() {
        return skinApi;
    }

    public void setSkin(SkinAPI skin) {
        // The skin is fixed by the constructor.
    }

    /** The skin the album menu is built from **/
    public SkinAPI getMenuParent() {
        return skinApi;
    }

    public void setLoader(ImageLoaderThread loader) {
        this.loader = loader;
    }

    public ImageLoaderThread getLoader() {
        return loader;
    }

    public void setBuildGraph(BuildGraph buildGraph) {
        this.buildGraph = buildGraph;
    }

    public BuildGraph getBuildGraph() {
        return buildGraph;
    }

    public void setConfig(Object config) {
        // The config must be a non-null PhotoServiceConfig; anything else fails here or on the
        // next line.
        this.config = (PhotoServiceConfig)config;
        // This page holds the share settings through the settings-store methods below
        // (hasSelection, getIndex, getName...).
        this.config.getShareConfig().setSettingsStore(this);
        this.config.getShareConfig().update(false);
        refreshTree();
    }

    /** The display settings or the share options changed **/
    public void propertyChanged(Object source) {
        refresh();
    }

    public AlbumTreeEditorListener getController() {
        if (null == controller) {
            controller = new AlbumTreeEditorListener(this);
        }
        return controller;
    }

    public JTree getAlbumTree() {
        if (null == albumTree) {
            InstanceTree skinTree = listView.getAlbumTree();
            // Without a skin tree a plain JTree is used; it gets no renderer, album menu or drop
            // handler, since only the skin tree is bound.
            albumTree = (null == skinTree) ? new JTree() : skinTree;
            albumTree.setModel(albumModel);
            // The root holds no album; only albums show as rows.
            albumTree.setRootVisible(false);
            albumTree.setEditable(true);
            // Each change of selection shows that album's photos.
            albumTree.addTreeSelectionListener(e -> showAlbumDetails());
            if (null != skinTree) {
                bindControls(skinTree);
            }
        }
        return albumTree;
    }

    /**
     * Joins the skin's tree and buttons to the albums: the album rows with their covers, the album
     * menu, renaming in the tree, dropping photos in, the cover and share buttons, the share toggle.
     */
    private void bindControls(InstanceTree tree) {
        // The skin property must be a whole number, or parseInt throws. With a cover of 48 and
        // ICON_X of 4 the rows are 56 high.
        int coverSize = Integer.parseInt(tree.getFrameComponent().getProperty(AlbumShareResources.coverIconSize));
        tree.setRowHeight(coverSize + 2 * AlbumTreeCellRenderer.ICON_X);
        tree.setCellRenderer(new AlbumTreeCellRenderer(listView));
        tree.getCellEditor().addCellEditorListener(getController());
        // Both press and release are checked because platforms raise the popup trigger on either
        // one.
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showAlbumMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showAlbumMenu(e);
            }
        });
        // One handler for the tree and all parts of the photo view, so a drop works wherever it
        // lands.
        AlbumDropHandler dropHandler = new AlbumDropHandler(this);
        tree.setTransferHandler(dropHandler);
        listView.getListComponent().setTransferHandler(dropHandler);
        listView.getScrollPane().getViewport().setTransferHandler(dropHandler);
        getPhotoView().getListView().panel.setTransferHandler(dropHandler);
        listView.getPrimaryButton().addActionListener(e -> getController().showAlbumCover());
        // presenter is not null here: the getPhotoView call above made it.
        listView.getQCastButton().addActionListener(e -> presenter.copySelection());
        listView.getPhotoListButton().addActionListener(e -> presenter.removeSelection());
        listView.getSelectionToggle().addActionListener(e -> getController().toggleAlbumSharing());
        listView.getAddButton().addActionListener(e -> addPhotos());
        ((AbstractButton)listView.findControl(DrmSettingKeys.getInstance().getFrameName())).addActionListener(e -> editProtection());
    }

    /**
     * Shows the protection options in their dialog; what is confirmed there goes to the
     * configuration's protection settings.
     */
    public void editProtection() {
        WatermarkDialog dialog = WatermarkDialog.createDialog(skinApi, null, null, WatermarkDialog.class);
        ((DrmOptionsPanel)dialog.getContentPanel()).setOption(DrmOptionsPanel.DRM_ENABLED_KEY, protectionEnabled);
        dialog.initialize(watermarkShown, watermarkText, sizeIndex);
        dialog.setModal(true);
        dialog.setVisible(true);
        // On cancel the four fields and the share config stay as they were.
        if (dialog.isConfirmed()) {
            protectionEnabled = ((DrmOptionsPanel)dialog.getContentPanel()).isOptionEnabled(DrmOptionsPanel.DRM_ENABLED_KEY);
            sizeIndex = dialog.getWatermarkOpacity();
            watermarkShown = dialog.isWatermarkEnabled();
            watermarkText = dialog.getWatermarkText();
            // The share config is updated only after all four fields hold the confirmed values.
            config.getShareConfig().update(true);
        }
    }

    /**
     * Shows the browse dialog, in which photos of this computer's folders are picked; the album
     * shown takes the photos picked when the dialog is closed with its close button; with no album
     * shown, a new album takes them.
     */
    public void addPhotos() {
        KPSPhotoBrowseDialog dialog = KPSPhotoBrowseDialog.createDialog(skinApi, null, KPSPhotoBrowseDialog.class, loader);
        dialog.setBuildGraph(buildGraph);
        dialog.initialize();
        dialog.setModal(true);
        dialog.setVisible(true);
        List picked = dialog.getSelectedPhotos();
        // A null list leaves everything unchanged; no album is made.
        if (null != picked) {
            if (null == currentAlbum) {
                // createAlbum selects the new album and makes it the one shown, so the photos go
                // into it.
                createAlbum();
            }
            getPhotoView().insertPhotos(new LinkedList(picked), -1);
            // Writes the view's photos into the album and has its cover made again.
            refreshQCast();
        }
    }

    public QCastSelectionMenu getSelectionMenu() {
        // Called only to make the presenter if there is none.
        getPhotoView();
        return presenter.getSelectionMenu();
    }

    public PhotoMenu getPhotoMenu() {
        return getPhotoView();
    }

    /** Whether the protection limits are on **/
    public boolean hasSelection() {
        return protectionEnabled;
    }

    /** Whether the watermark is shown **/
    public boolean isReadOnly() {
        return watermarkShown;
    }

    /** Turns the protection limits on or off **/
    public boolean isAllowed(boolean select) {
        protectionEnabled = select;
        return select;
    }

    /** Shows or hides the watermark **/
    public boolean navigateTo(boolean next) {
        watermarkShown = next;
        return true;
    }

    /** The size step of the limit **/
    public int getIndex() {
        return sizeIndex;
    }

    public void setIndex(int index) {
        sizeIndex = index;
    }

    /** The watermark text **/
    public String getName() {
        return watermarkText;
    }

    public void setName(String name) {
        watermarkText = name;
    }

    private void showAlbumMenu(MouseEvent e) {
        if (false == e.isPopupTrigger()) {
            return;
        }
        // A click on a row selects it first, so the menu acts on that album; outside the rows the
        // selection stays and the menu still shows.
        int row = albumTree.getRowForLocation(e.getX(), e.getY());
        if (-1 != row) {
            albumTree.setSelectionRow(row);
        }
        new AlbumMenu(this).show(albumTree, e.getX(), e.getY());
    }

    public SkinComponent getThumbnailView() {
        return listView;
    }

    /**
     * Lays the page out from the skin once and shows the first album.
     */
    @Override
    public void ensureBuilt() throws Exception {
        // The skin API is null until initialize, so the page is laid out only once.
        if (null == listView.getSkinApi()) {
            listView.initialize(skinApi);
            // Dropped so the next call takes the skin's tree from initialize rather than a plain
            // JTree made earlier.
            albumTree = null;
            getAlbumTree();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)albumModel.getRoot();
            if (root.getChildCount() > 0) {
                // The selection listener then shows this album's photos.
                getAlbumTree().setSelectionPath(new TreePath(((DefaultMutableTreeNode)root.getFirstChild()).getPath()));
            }
        }
    }

    @Override
    public JComponent getComponent() {
        return listView;
    }

    /** The photos of the album shown **/
    public PhotoMenu getPhotoView() {
        if (null == presenter) {
            presenter = new PhotoPanel(this);
            // The controller's host is set once, when the presenter is made.
            getController().setHost(presenter);
        }
        return presenter.getPhotoMenu();
    }

    public AlbumItem getCurrentPhotoSet() {
        return currentAlbum;
    }

    /** The album selected in the tree, or null **/
    public AlbumTreeNode getSelectedAlbum() {
        TreePath path = getAlbumTree().getSelectionPath();
        // Nothing selected, or a node without an album, gives null.
        if (null == path || false == (path.getLastPathComponent() instanceof AlbumTreeNode)) {
            return null;
        }
        return (AlbumTreeNode)path.getLastPathComponent();
    }

    /**
     * Adds a new album under the default album name and selects it.
     */
    public void createAlbum() {
        AlbumItem album = new AlbumItem(SkinLocalePhoto.getString(skinApi, SkinLocalePhoto.defaultAlbumName));
        config.getAlbums().addAlbum(album);
        AlbumTreeNode node = new AlbumTreeNode(album);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)albumModel.getRoot();
        albumModel.insertNodeInto(node, root, root.getChildCount());
        getAlbumTree().setSelectionPath(new TreePath(node.getPath()));
        // The album is in the config and the tree before it is shown.
        showAlbumDetails();
    }

    public void deleteAlbum() {
        AlbumTreeNode node = getSelectedAlbum();
        if (null == node) return;
        config.getAlbums().getAlbumList().remove(node.getAlbum());
        albumModel.removeNodeFromParent(node);
        // currentAlbum is cleared so the view's photos are never written back into the deleted
        // album.
        if (node.getAlbum() == currentAlbum) {
            currentAlbum = null;
            getPhotoView().clearPhotos();
        }
    }

    /**
     * Starts editing the selected album's name; the editor listener sets it.
     */
    public void renameAlbum() {
        TreePath path = getAlbumTree().getSelectionPath();
        if (null != path) {
            // The editor starts from the node's toString, the album name.
            getAlbumTree().startEditingAtPath(path);
        }
    }

    public void setAlbumName(String name) {
        AlbumTreeNode node = getSelectedAlbum();
        if (null == node) return;
        node.getAlbum().setName(name);
        updateAlbumTree();
    }

    /**
     * Builds the album tree again from the configuration's albums.
     */
    public void refreshTree() {
        // A fresh root and fresh nodes: every cover is loaded again.
        DefaultMutableTreeNode root = new AlbumTreeNode(null);
        if (null != config) {
            // The config's list is taken to hold only AlbumItems.
            for (AlbumItem album : (List<AlbumItem>)config.getAlbums().getAlbumList()) {
                root.add(new AlbumTreeNode(album));
            }
        }
        albumModel.setRoot(root);
    }

    /** Redraws the selected album's row (name, count, cover) **/
    public void updateAlbumTree() {
        AlbumTreeNode node = getSelectedAlbum();
        if (null != node) {
            albumModel.nodeChanged(node);
        }
    }

    /**
     * Shows the photos of the selected album in the photo view.
     */
    public void showAlbumDetails() {
        AlbumTreeNode node = getSelectedAlbum();
        if (null == node) return;
        // Must run before currentAlbum changes, so edits in the view go to the album that was
        // shown.
        keepShownPhotos();
        currentAlbum = node.getAlbum();
        PhotoMenu view = getPhotoView();
        view.clearPhotos();
        // The view gets a copy: keepShownPhotos clears the album's list before adding the view's
        // photos, which must not be that same list.
        view.insertPhotos(new LinkedList(currentAlbum.getPhotos()), 0);
    }

    /** An album's photos changed: redraw its row, and the photo view when it shows that album **/
    public void refreshPhotoView(AlbumTreeNode node) {
        albumModel.nodeChanged(node);
        if (node.getAlbum() == currentAlbum) {
            getPhotoView().refreshView();
        }
    }

    public void deleteSelectedPhotos() {
        getPhotoView().removeSelectedPhotos();
        refreshQCast();
    }

    /** Clears the check boxes of all the photos **/
    public void uncheckAllPhotos() {
        ThumbnailPane pane = getPhotoView().getListView();
        pane.setCheckedIndices(pane.collectIndices(true), false);
    }

    /**
     * The photo view's photos changed: the album shown takes them.
     */
    public void refreshQCast() {
        keepShownPhotos();
        if (null != getSelectedAlbum()) {
            // The first or cover photo may have changed, so the cover is made again.
            getSelectedAlbum().setCoverLoaded(false);
        }
        updateAlbumTree();
    }

    /**
     * The album shown takes the photos of the photo view, whose menu may have removed some.
     */
    private void keepShownPhotos() {
        if (null != currentAlbum) {
            currentAlbum.getPhotos().clear();
            currentAlbum.getPhotos().addAll(getPhotoView().getPhotos());
        }
    }

    @Override
    public void onFinish() {
        // The shown album takes the view's photos before the page finishes.
        keepShownPhotos();
        super.onFinish();
    }

    public void refresh() {
        // Only when the presenter exists; getPhotoView would otherwise make one just to refresh
        // it.
        if (null != presenter) {
            getPhotoView().refreshView();
        }
        // Redraws every album row.
        albumModel.reload();
    }
}
