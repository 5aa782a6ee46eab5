/*
 * Installs a transfer handler on the display pane that accepts only drags carrying a file list and
 * passes the dropped files to the inherited upload, which checks the size, opens the progress
 * window and sends.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Uploads the files dropped on the display pane.
 */
public class DropUploadManager extends UploadManager {

	public DropUploadManager() {
		displayPane.setTransferHandler(new TransferHandler() {
			public boolean canImport(JComponent component, DataFlavor[] flavors) {
				for (int i = 0; i < flavors.length; i++) {
					if (DataFlavor.javaFileListFlavor.equals(flavors[i])) {
						return true;
					}
				}
				return false;
			}

			public boolean importData(JComponent component, Transferable transferable) {
				try {
					// The list is copied into the ArrayList that upload takes. Any failure, such
					// as the file-list flavor being absent, refuses the drop.
					upload(new ArrayList((List) transferable.getTransferData(DataFlavor.javaFileListFlavor)));
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		});
	}
}
