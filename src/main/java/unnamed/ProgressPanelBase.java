package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The window shown while files are transferred. Subclasses lay out the labels and buttons in
 * contentPanel and add it to frame; a window serves one transfer, from its creation until reset.
 */
public abstract class ProgressPanelBase {

	public JFrame frame = new JFrame(Messages.get("upload"));
	public JPanel contentPanel = new JPanel();
	public JPanel buttonPanel = new JPanel();
	public JLabel fileNameLabel = new JLabel();
	public JLabel percentLabel = new JLabel();
	public JButton cancelButton = new JButton(Messages.get("cancel"));

	public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	public NumberFormat sizeFormat = NumberFormat.getInstance();

	public int direction;
	public int fileCount;
	public int totalFiles;
	public long totalSize;
	public long transferred;
	public long startTime = System.currentTimeMillis();
	public long elapsedMillis;
	public long bytesPerSecond;
	public long remainingMillis;
	public String sizeText = "";
	public boolean running = true;

	public ProgressPanelBase() {
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		sizeFormat.setMaximumFractionDigits(1);
		// Cancels a running transfer, which stops at its next updateProgress; after reset it
		// closes the window.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (running) {
					running = false;
				} else {
					frame.dispose();
				}
			}
		});
	}

	/**
	 * 0 is an upload, 1 a download.
	 */
	public void setDirection(int d) {
		direction = d;
	}

	/**
	 * Takes the bytes transferred so far across the whole transfer and shows them as a percentage
	 * of totalSize. Returns false once the transfer is cancelled.
	 */
	public boolean updateProgress(long bytesTransferred) {
		transferred = bytesTransferred;
		long percent = totalSize > 0 ? 100 * transferred / totalSize : 100;
		percentLabel.setText(percent + "%");
		return running;
	}

	/**
	 * Ends the transfer: the cancel button becomes a close button.
	 */
	public void reset() {
		running = false;
		cancelButton.setText(Messages.get("close"));
	}

	/**
	 * Keeps the start and the end of a name longer than length, joined by "...", within length
	 * characters.
	 */
	public String shortenName(String name, int length) {
		if (name.length() <= length) {
			return name;
		}
		int head = (length - 3) / 2;
		int tail = length - 3 - head;
		return name.substring(0, head) + "..." + name.substring(name.length() - tail);
	}

	/**
	 * Shows a byte count in kilobytes.
	 */
	public String formatSize(long bytes) {
		return sizeFormat.format(bytes / 1024.0) + "KB";
	}
}
