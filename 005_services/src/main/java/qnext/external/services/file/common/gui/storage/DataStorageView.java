package qnext.external.services.file.common.gui.storage;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import qnext.external.services.lib.external.util.storage.DataStorage;
import qnext.services.api.SkinAPI;

/**
 * Debug window showing the client's data storage (opened only when Config.DATA_STORAGE_ENABLED).
 */
public class DataStorageView extends JFrame {

	public DataStorageView(SkinAPI skin, String title, DataStorage storage) {
		super(title);
		// Shows the storage's text at the time the window is built, later changes are not shown,
		// and a null storage shows "null".
		getContentPane().add(new JScrollPane(new JTextArea(String.valueOf(storage), 20, 60)));
		pack();
	}
}
