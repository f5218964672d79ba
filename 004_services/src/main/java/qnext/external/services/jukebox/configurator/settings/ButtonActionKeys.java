/*
 * Shared string constants for the folder selection screen: plain action names that
 * FolderSelectionHandler compares against, and state keys built on the folder skin's key prefix.
 */
package qnext.external.services.jukebox.configurator.settings;

public interface ButtonActionKeys
{
	public final String shareAction = "Share";
	public final String unshareAction = "Unshare";
	public final String advancedOptionsAction = "AdvancedOptions";
	public final String updateLibraryAction = "UpdateLibrary";
	public final String okAction = "OK";
	public final String cancelAction = "Cancel";
	public final String automaticAction = "Automatic";

	/**
	 * Interface fields are set when the interface is first initialised, so the first read of a
	 * prefixed key creates the FolderSelectionSkin singleton.
	 */
	public final String folderPrefix = FolderSelectionSkin.getInstance().getKeyPrefix();
	public final String enableBothButtonsKey = folderPrefix+"EnableBothButtons";
	public final String enableShareKey = folderPrefix+"EnableShare";
	public final String enableRemoveShareKey = folderPrefix+"EnableRemoveShare";
	public final String enableUpdateLibraryKey = folderPrefix+"EnableUpdateLibrary";
	public final String visibleProgressBarKey = folderPrefix+"VisibleProgressBar";
	public final String enableDnDLabelKey = folderPrefix+"EnableDnDLabel";
	public final String alwaysShareAction = "AlwaysShare";
	public final String scanAutoAction = "ScanAuto";
	public final String alwaysShareKey = folderPrefix+"AlwaysShare";
	public final String scanAutoKey = folderPrefix+"ScanAuto";
	
}
