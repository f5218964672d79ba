package qnext.external.services.file.common.gui.queue;

/**
 * What an explorer's menus and buttons may offer at one moment: item counts, the kind of the
 * selection and the rights on the current folder.
 */
public final class MenuState
{
	/**
	 * All values are fixed when the state is built, from the explorer's counts, selection and
	 * permission checks.
	 */
	public final long allCount;
	public final long selectedCount;
	public final boolean isParked;
	public final boolean isFileSelected;
	public final boolean isAllSelectedFiles;
	public final boolean isWriteEnabled;
	public final boolean inThreadHierarchyChange;
	public final boolean isCreateEnabled;
	public final boolean isAllSelectedFolders;
	public final boolean isDirSelected;
	public final Object menuContext;
	public final boolean isRoot;
	public final boolean isSearch;


	/**
	 * The arguments go in field order. Callers pass the same boolean in several slots, so two
	 * swapped booleans still compile.
	 */
	public MenuState(long allCount_, long selectedCount_, boolean isParked_, boolean isFileSelected_,
					 boolean isAllSelectedFiles_, boolean isWriteEnabled_, boolean inThreadHierarchyChange_,
					 boolean isCreateEnabled_, boolean isAllSelectedFolders_, boolean isDirSelected_,
					 Object menuContext_, boolean isRoot_, boolean isSearch_)
	{
		allCount = allCount_;
		selectedCount = selectedCount_;
		isParked = isParked_;
		isFileSelected = isFileSelected_;
		isAllSelectedFiles = isAllSelectedFiles_;
		isWriteEnabled = isWriteEnabled_;
		inThreadHierarchyChange = inThreadHierarchyChange_;
		isCreateEnabled = isCreateEnabled_;
		isAllSelectedFolders = isAllSelectedFolders_;
		isDirSelected = isDirSelected_;
		menuContext = menuContext_;
		isRoot = isRoot_;
		isSearch = isSearch_;
	}
}
