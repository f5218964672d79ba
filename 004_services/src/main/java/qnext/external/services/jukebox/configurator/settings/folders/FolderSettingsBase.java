package qnext.external.services.jukebox.configurator.settings.folders;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.common.gui.folderchooser.FolderChooserPanel;
import qnext.external.services.common.gui.skin.SkinParent;
import qnext.external.services.ext.audiocodecs.lowlevel.ogg.OggSupport;
import qnext.external.services.jukebox.common.debug.MediaLibraryRegistry;
import qnext.external.services.jukebox.common.media.QualityLevel;
import qnext.external.services.jukebox.configurator.settings2.SettingsElement;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.services.api.SkinAPI;

/**
 * Base class containing folder settings for configurator.
 */
public abstract class FolderSettingsBase extends SettingsElement {

    /** List of QualityLevel options. */
	protected List options = new LinkedList();
    
    /** Period between subsequent scans. */
    protected long scanInterval = 14400000L; 
    
    /** Enabled flag. */
    protected boolean enabled = false;
    
	/** Folder last selected in the chooser. */
	protected static File selectedFolder = null;

	
	/** 
	 * Returns the paths of the library folders.
	 */
	protected abstract List getLibraryPaths();
    
    
    /**
     * Applies paths to the library.
     */
    protected abstract void applyPaths(String[] paths);
    
    /**
     * Writes changes to the persitent storage and notifies the listeners.
     */
    protected abstract void commit();
	
	/**
	 * Can return null; FolderSettings.update then skips the tree.
	 */
	protected abstract FolderChooserPanel getFolderChooser();
    
	protected FolderSettingsBase( SkinAPI skinApi) {
	    super(skinApi);
        initOptions();
	}

	protected FolderSettingsBase( SkinParent skinComponent ) {
	    super( skinComponent );
        initOptions();
	}

    private void initOptions() {
        // The default quality is LOW when Ogg support is available, BEST otherwise.
        if( OggSupport.isAvailable() ) {
            options.add(QualityLevel.LOW);
        } else {
            options.add(QualityLevel.BEST);
        }
    }

    /**
   	 * Returns list of QualityLevel selected for the KJB configuration.
   	 */
    public List getAllowedQualities() {
        return options;
    }
    
    /**
     * Returns period between subsequent scans.
     */
    public long getMediaScanInterval() {
        return scanInterval;
    }
    
    /**
     * Returns the enabled flag.
     */
    public boolean isBackgroundProcessing() {
        return enabled;
    }
        
    /**
     * Sets list of qualities.
     */
    public void setAllowedQualities(List options) {
        // Keeps the caller's list, so later changes to that list show up here.
        this.options = options;
    }

    /**
     * Sets scan interval.
     */
    public void setMediaScanInterval(long scanInterval) {
        this.scanInterval = scanInterval;
    }
    
    public void setBackgroundProcessing(boolean enabled) {
        this.enabled = enabled;
    }
	/**
	 * Determines whether the first file is a parent of the second file or of one of its ancestors.
	 * @param parent First file.
	 * @param child Second file.
	 * @return True if second file is descendant of first, false otherwise.
	 */
	public static boolean isDescendant(File parent, File child) {
	    boolean isDescendant = false;
	    FileSystemView fsv = FileSystemView.getFileSystemView();

	    // Walks up from the child and checks each ancestor against the parent, stopping at a
	    // filesystem root or at the top.
	    while(!isDescendant) {
	        isDescendant = fsv.isParent(parent, child);
	        child = child.getParentFile();
	        // The check runs before this stop, so a child directly below a root is still compared
	        // once.
	        if(null == child || fsv.isRoot(child)) {
	            break;
	        }
	    }

	    return isDescendant;
	}

	
	
	/**
	 * Checks whether the file's path may be scanned.
	 */
	public static boolean isScannable(File file) {
        boolean result = false;
        FilePath filePath = new FilePath(file);
        
        if(filePath.matches(2)) {
            result =  true;			
		}
		return result;
	}

	/**
	 * Determines is a folder is a valid Jukebox libary folder.
	 * The folder can be invalid if
     *    it is a file which is not an audio file
     *    it is not scannable
	 * (A folder does not need to contain any audio files to be deemed valid.)
	 * @param folder File to be validated
	 * @return true if file is a valid Jukebox library folder
	 */
	public static boolean isValidFolder(File folder) {

        // A plain file is valid only if it is an audio file; directories skip this check.
        if (folder.isFile() &&
            !MediaLibraryRegistry.acceptAudioFile(folder)) {
            return false;
        }
        if(!isScannable(folder)) {
            return false;
        }		
        
		return true;
	}
	
	
}
