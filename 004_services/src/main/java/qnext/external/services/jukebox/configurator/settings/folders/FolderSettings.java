/*
 * Holds the folder-chooser selection, the library folder paths and the media library id. update
 * moves this data between the fields and the FolderSettingsBase returned by the owning model, so
 * setModel must be called before update. readXml and writeXml persist the same fields as child
 * elements of a settings element. The nested Folder type wraps one library path in its own Path
 * element.
 */
package qnext.external.services.jukebox.configurator.settings.folders;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.common.gui.folderchooser.FolderChooserPanel;
import qnext.external.services.common.state.StateBase;
import qnext.external.services.lib.external.util.xml.LongParser;

/**
 * Contains paths and library name loaded from the persistent storage.
 */
public class FolderSettings extends StateBase {

    /** Root for folder settings tag. */
    public static final String FOLDER_SELECTION_TAG = "FolderSelection";

    /**
     * Each selected path is written as a separate Selection element carrying a path attribute.
     */
    protected static final String SELECTION_TAG = "Selection";

    protected static final String PATH_ATTR = "path";

    protected static final String SHARED_PLAYLISTS_TAG = "SharedPlaylists";

    protected static final String NAME_ATTR = "name";

    protected static final String DUID_ATTR = "duid";

    protected static final String MEDIA_LIBRARY_TAG = "MediaLibrary";

    protected static final String MEDIA_LIBRARY_DUID_ATTR = DUID_ATTR;

    /**
     * Stays null until readXml or a panel update sets it; while it is null, writeXml writes no
     * Selection elements.
     */
    private String[] selectedPaths = null;

    private Folder[] folders;

    private Object mediaLibraryId;
    
    protected static final String BUILT_ATTR = "builded";
    
    private FolderModel model;

    public List getFolderPaths() {
        // A null folders array yields an empty list rather than null.
        int sz = (null != folders) ? folders.length : 0;
        List result = new ArrayList(sz);
        for (int i = 0; i < sz; ++i) {
            result.add(folders[i].getPath());
        }
        return result;
    }

    public Object getMediaLibraryId() {
        return mediaLibraryId;
    }

    private String[] getSelectedPaths() {
        return selectedPaths;
    }

    private void setSelectedPaths(String[] selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    private Folder[] getFolders() {
        return folders;
    }

    private void setFolders(Folder[] folders) {
        this.folders = folders;
    }

    void setMediaLibraryId(Object mediaLibraryId) {
        this.mediaLibraryId = mediaLibraryId;
    }

    public void update(boolean fromPanel) {
        // Throws NullPointerException if setModel has not been called.
        FolderSettingsBase source = model.getFolderSource();

        // Until the source reports itself initialized, nothing is read or written in either
        // direction.
        if (false == source.isInitialized()) {
            return;
        }

        FolderChooserPanel tree = source.getFolderChooser();
        // fromPanel true copies panel state into this object. False pushes the stored state into
        // the panel and then commits it.
        if (fromPanel) {
            if (null != tree) {
                // Load the tree's selection paths
                String[] filePaths = tree.getSelectedFolderPaths();
                // A null selection from the tree keeps the previously stored paths instead of
                // clearing them.
                if (null != filePaths) {
                    setSelectedPaths(filePaths);
                }
            }
            
            List libraryPaths = source.getLibraryPaths();
            // The folders are rebuilt entirely from the source's library paths, replacing any read
            // from XML. Each list entry is cast to String.
            Folder[] newFolders = new Folder[libraryPaths.size()];
            for (int i = 0; i < newFolders.length; i++) {
                newFolders[i] = new Folder((String) libraryPaths.get(i));
            }
            setFolders(newFolders);
            

        } else {
            if (null != tree) {
                // populate the tree's selection
                if (null == FolderSettingsBase.selectedFolder) {
                	String[] selectedPaths = getSelectedPaths();
                    if (null != selectedPaths && selectedPaths.length > 0) {
                        tree.setSelectedFolderPaths(selectedPaths);
                    } else {
                        tree.selectDefaultFolder();
                    }
                } else {
                    tree.setSelectedFolder(FolderSettingsBase.selectedFolder);
                }
            }

            // apply our library to the panel
            String[] paths = null;
            // This local shadows the field. With no folders, paths stays null and null is passed
            // to applyPaths.
            Folder[] folders = getFolders();
            if (null != folders) {
                paths = new String[folders.length];
                for (int i = 0; i < folders.length; i++) {
                    paths[i] = folders[i].getPath();
                }
            }
            source.applyPaths(paths);
            
            // commit runs after applyPaths, so the committed state includes the pushed library
            // paths.
            source.commit();
        }
    }

    public void setModel(FolderModel model) {
        this.model = model;
    }

    public FolderModel getModel() {
        return model;
    }

    public void readXml(Element root) {
        // getElementsByTagName matches at any depth below root, in document order. A missing tag
        // gives an empty array, not null, and replaces the old one.
        NodeList list = root.getElementsByTagName(SELECTION_TAG);
        selectedPaths = new String[list.getLength()];
        for (int i = 0; i < list.getLength(); ++i) {
            Element element = (Element) list.item(i);
            selectedPaths[i] = element.getAttribute(PATH_ATTR);
        }

        list = root.getElementsByTagName(Folder.FOLDER_TAG);
        folders = new Folder[list.getLength()];
        for (int i = 0; i < folders.length; i++) {
            folders[i] = new Folder();
            // Each Folder reads only the first Path element found under its own element.
            folders[i].readXml((Element) list.item(i));
        }

        list = root.getElementsByTagName(MEDIA_LIBRARY_TAG);
        // The id is read only when exactly one MediaLibrary element exists; otherwise the previous
        // value is kept. A value read here is always a String.
        if (1 == list.getLength()) {
            Element element = (Element) list.item(0);
            mediaLibraryId = element.getAttribute(MEDIA_LIBRARY_DUID_ATTR);
        }
    }

    public void writeXml(Element settings) {
        if (null != selectedPaths) {
            for (String path : selectedPaths) {
                Element selector = LongParser.addChild(settings, SELECTION_TAG);
                selector.setAttribute(PATH_ATTR, path);
            }
        }

        if (null != folders) {
            for (Folder child : folders) {
                Element folderElement = LongParser.addChild(settings,
                        Folder.FOLDER_TAG);
                if (null != child) {
                    child.writeXml(folderElement);
                }
            }
        }

        if (null != mediaLibraryId) {
            Element mediaLibrary = LongParser.addChild(settings,
                    MEDIA_LIBRARY_TAG);
            // The id is written through String.valueOf, so a non-String id comes back from readXml
            // as its string form.
            mediaLibrary.setAttribute(MEDIA_LIBRARY_DUID_ATTR, String
                    .valueOf(mediaLibraryId));
        }
    }

    /**
     * One library folder path, persisted as a Folder element holding a Path element with a value
     * attribute. Its update does nothing.
     */
    private static class Folder extends StateBase {
        static final String FOLDER_TAG = "Folder";

        static final String PATH_TAG = "Path";

        static final String VALUE_ATTR = "value";

        private String path;

        private Folder() {
        }

        private Folder(String path) {
            this.path = path;
        }

        public void readXml(Element root) {
            NodeList list = root.getElementsByTagName(PATH_TAG);
            // If the Folder element has no Path child, item(0) returns null and the next line
            // throws NullPointerException.
            Element pathElement = (Element) list.item(0);
            path = pathElement.getAttribute(VALUE_ATTR);
        }

        public void writeXml(Element settings) {
            Element pathElement = LongParser.addChild(settings, PATH_TAG);
            pathElement.setAttribute(VALUE_ATTR, path);
        }

        public String getPath() {
            return path;
        }

        public void update(boolean fromPanel) {
        }
    }
}
