package qnext.external.services.lib.transfer.swing.items;

import java.awt.datatransfer.DataFlavor;

/**
 * Flavor of the items dragged inside the application, such as photos moved between views. The
 * drop target reads the dragged items from its own selection, not from the transfer.
 */
public final class ItemTransferable
{
	/**
	 * The flavor is JVM-local: the data never leaves this process, so other applications cannot
	 * take the drop.
	 */
	public static final DataFlavor ITEM_FLAVOR =
		new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.List", "Items");

	private ItemTransferable()
	{
	}
}
