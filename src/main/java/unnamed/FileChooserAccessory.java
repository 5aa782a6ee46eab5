/*
 * Listens for selection changes in a file chooser and, when the selected file reads as an image,
 * shows a thumbnail fitted inside SIZE minus 10 pixels.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Shows a small thumbnail of the file selected in the chooser when it is an image.
 */
public class FileChooserAccessory extends JLabel implements PropertyChangeListener {

	public static final int SIZE = 100;

	public FileChooserAccessory() {
		setPreferredSize(new Dimension(SIZE, SIZE));
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) {
			return;
		}
		// Cleared first so that a folder, a missing file or a non-image leaves no earlier
		// thumbnail behind.
		setIcon(null);
		File file = (File) e.getNewValue();
		if (file == null || !file.isFile()) {
			return;
		}
		ImageIcon image = new ImageIcon(file.getPath());
		// A file that cannot be read as an image gives no positive width, so no icon is set.
		if (image.getIconWidth() > 0) {
			if (image.getIconWidth() > image.getIconHeight()) {
				// Scales the longer side to 90 pixels, and -1 keeps the aspect ratio. A 400×200
				// image becomes 90×45.
				setIcon(new ImageIcon(image.getImage().getScaledInstance(SIZE - 10, -1, Image.SCALE_FAST)));
			} else {
				setIcon(new ImageIcon(image.getImage().getScaledInstance(-1, SIZE - 10, Image.SCALE_FAST)));
			}
		}
	}
}
