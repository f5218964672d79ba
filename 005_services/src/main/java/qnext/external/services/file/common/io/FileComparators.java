/*
 * Orders PersistentFile objects for file browsing by modification time, size or display name. Each
 * comparator extends a shared abstract base that passes the ascending flag to FileComparator.Base
 * and reports each object's directory flag to it, while the subclass supplies only the key
 * comparison in compareSpecific.
 */
package qnext.external.services.file.common.io;

import com.qnext.common.dialog.util.FileComparator;
import com.qnext.skin.Skin;

import qnext.external.services.lib.external.util.NumberCompare;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

public final class FileComparators {
	public static final class ModifiedDateComparator extends AbstractFileComparator {
		public ModifiedDateComparator(boolean ascending) {
			super(ascending);
		}

		/**
		 * Both arguments are cast to PersistentFile, so passing any other type throws
		 * ClassCastException; the same holds for the size and name comparators.
		 */
		protected int compareSpecific(Object o1, Object o2) {
			PersistentFile mf1 = (PersistentFile)o1;
			PersistentFile mf2 = (PersistentFile)o2;
			return NumberCompare.compare(mf1.lastModified(), mf2.lastModified());
		}
	}
	
	public static final class SizeComparator extends AbstractFileComparator {
		public SizeComparator(boolean ascending) {
			super(ascending);
		}

		protected int compareSpecific(Object o1, Object o2) {
			PersistentFile mf1 = (PersistentFile)o1;
			PersistentFile mf2 = (PersistentFile)o2;
			return NumberCompare.compare(mf1.length(), mf2.length());
		}
	}
	
	public static final class NameComparator extends AbstractFileComparator {

		private final Skin skin;

		public NameComparator(boolean ascending, Skin skin) {
			super(ascending);
			this.skin = skin;
		}

		protected int compareSpecific(Object o1, Object o2) {
			PersistentFile mf1 = (PersistentFile)o1;
			PersistentFile mf2 = (PersistentFile)o2;
			KPath path1 = mf1.getFullName();
			KPath path2 = mf2.getFullName();
			
			String name1;
			String name2;
			// Drives are compared by their raw item name, and everything else by the name the skin
			// gives it, so the two kinds can sort by different strings.
			if((path1 instanceof SystemPath) && ((SystemPath) path1).isDrive()){
				name1 = path1.getItemName();
			}else{
				name1 = mf1.getDisplayName(skin);
			}
			if((path2 instanceof SystemPath) && ((SystemPath) path2).isDrive()){
				name2 = path2.getItemName();
			}else{
				name2 = mf2.getDisplayName(skin);
			}
			
			// The comparison ignores case, so "Docs" and "docs" compare as 0.
			return name1.compareToIgnoreCase(name2);
		}
	}
	
	public abstract static class AbstractFileComparator extends FileComparator.Base {
		public AbstractFileComparator(boolean ascending) {
			super(ascending);
		}
		
		public boolean isDirectory(Object o) {
			return ((PersistentFile)o).isDirectory();
		}
	}
}
