/*
 * Presents a Vector of PersistentFile objects as a single PersistentFile whose own path is a clone
 * of VirtualPath.ROOT. Its resource data, summary, file filtering and count are all computed from
 * the wrapped items.
 */
package qnext.external.services.file.common.io;

import java.util.Vector;

import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.ResourceData;
import qnext.external.services.file.common.data.resource.ResourceDataFactory;

/**
 * A list of serializable files.
 *
 */
public class PersistentFileList extends PersistentFile {
	private Vector items;
	
	/**
	 * 
	 * @param items Persistent file objects!
	 */
	public PersistentFileList(Vector items) {
		// The wrapper is flagged as a link and not a directory, with length and date both 0.
		super( (VirtualPath)VirtualPath.ROOT.clone(), false, true, 0, 0 );
		// The caller's Vector is stored by reference, so later changes to it show up here.
		this.items = items;
	}

	@Override
	public ResourceData getResourceData() {
		return ResourceDataFactory.createFromFiles(items);
	}
	
	public ResourceData getSummaryResourceData() {
    return ResourceDataFactory.createSummary(items);
  }

	public Vector getFiles() {
		// Only items whose isFile() is true are kept, so a list of three items containing one
		// folder returns two.
		Vector files = new Vector(items.size());
		for(int i = 0; i < items.size(); ++i) {
			PersistentFile elm = (PersistentFile)items.elementAt(i);
			if (elm.isFile() == true) {
				files.add(elm);
			}
		}
		return files;
	}

	
	public int getSize() {
		return items.size();
	}
}
