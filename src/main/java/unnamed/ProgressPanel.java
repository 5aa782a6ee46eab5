/*
 * Builds the standard transfer progress window: a grid of right-aligned captions beside
 * left-aligned values for direction and file, status, elapsed time and time left. A
 * percent-and-cancel row sits below, all inside the inherited frame. The constructor builds the
 * layout through the overridable buildLayout, so a subclass can replace it. setTotalSize supplies
 * totalSize and sizeText to each updateProgress call, showFileName counts files as they start, and
 * reset reports that count.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ProgressPanel extends ProgressPanelBase {

	public GridBagLayout layout = new GridBagLayout();
	public JLabel directionLabel = new JLabel();
	public JLabel elapsedValueLabel = new JLabel();
	public JLabel leftValueLabel = new JLabel();
	public JLabel statusValueLabel = new JLabel();
	public JLabel leftLabel = new JLabel();
	public JLabel statusLabel = new JLabel();
	public JLabel elapsedLabel = new JLabel();

	/**
	 * Each call advances fileCount, so it must run once per file; the third of five files shows as
	 * "name (3 of 5)".
	 */
	public void showFileName(String path) {
		fileCount++;
		StringBuffer sb = new StringBuffer();
		sb.append(shortenName(path, 31));
		sb.append(" (");
		sb.append(fileCount);
		sb.append(" " + Messages.get("of") + " ");
		sb.append(totalFiles);
		sb.append(")");
		fileNameLabel.setText(sb.toString());
	}

	/**
	 * buildLayout is dispatched to any subclass override, which runs before that subclass's own
	 * fields and constructor body are set.
	 */
	public ProgressPanel() {
		buildLayout();
	}

	/**
	 * The value 1 selects the download caption; any other value selects the upload caption.
	 */
	public final void setDirection(int d) {
		// 1 means download
		if (d == 1) {
			directionLabel.setText(Messages.get("download") + ":");
		} else {
			directionLabel.setText(Messages.get("upload") + ":");
		}
		super.setDirection(d);
	}

	public final void onFileSelected(File file, String uploadUrl) {
		// Only the last path element is shown, not the full path.
		showFileName(file.getName());
	}

	public final void setTotalSize(long total) {
		this.totalSize = total;
		// sizeText keeps a trailing space and is appended to the status line on every update.
		sizeText = formatSize(total) + " ";
	}

	public boolean updateProgress(long bytesTransferred) {

		super.updateProgress(bytesTransferred);
		
		elapsedMillis = System.currentTimeMillis() - startTime;
		if (elapsedMillis != 0) {
			// Example: 2000000 bytes after 4000 ms gives 500000 bytes/s by integer division, and
			// 3000000 bytes left then gives 6000 ms. While no time has passed the rate keeps its
			// last value.
			bytesPerSecond = (1000 * transferred) / elapsedMillis;
		}
		remainingMillis =
			bytesPerSecond > 0 ? 1000 * (totalSize - transferred) / bytesPerSecond : 0;
		elapsedValueLabel.setText(timeFormat.format(new Date(elapsedMillis)));
		StringBuffer sb = new StringBuffer();
		sb.append(
			timeFormat.format(new Date(remainingMillis < 0 ? 0 : remainingMillis)));
		sb.append(" ( at ");
		// The rate goes through formatSize like a byte count, and the "/s" suffix makes it a
		// per-second figure.
		sb.append(formatSize(bytesPerSecond));
		sb.append("/s )");
		leftValueLabel.setText(sb.toString());
		statusValueLabel.setText(formatSize(transferred) + " of " + sizeText);
		return running;
	}

	/**
	 * Grid map: row 0 holds direction and file name, row 1 status, row 2 elapsed, row 3 time left,
	 * and the button panel spans both columns in row 5. Row 4 has no cells, so GridBagLayout gives
	 * it no height.
	 */
	public void buildLayout() {
		contentPanel.setLayout(layout);
		Dimension dim = new Dimension(340, 150);
		contentPanel.setMaximumSize(dim);
		contentPanel.setPreferredSize(dim);

		directionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		directionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		fileNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// getHeight() is still 0 before layout, so this fixes only the width at 125; fill BOTH
		// stretches the label to the row height set by directionLabel.
		fileNameLabel.setPreferredSize(new Dimension(125, fileNameLabel.getHeight()));
		statusValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
		statusValueLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		
		elapsedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		elapsedLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		elapsedLabel.setText(Messages.get("mess.elapsed") + ":");
		
		leftLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		leftLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		leftLabel.setText(Messages.get("mess.left") + ":");
		
		elapsedValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
		elapsedValueLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		leftValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
		leftValueLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		statusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		statusLabel.setHorizontalTextPosition(SwingConstants.RIGHT);		
		statusLabel.setText(Messages.get("status") + ":");
		contentPanel.add(
			fileNameLabel,
			new GridBagConstraints(
				1,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(4, 4, 0, 0),
				0,
				0));
		contentPanel.add(
			directionLabel,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(4, 4, 0, 4),
				0,
				0));
		contentPanel.add(
			statusValueLabel,
			new GridBagConstraints(
				1,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 0, 0),
				0,
				0));
				contentPanel.add(
				buttonPanel,
				new GridBagConstraints(
					0,
					5,
					2,
					1,
					0.0,
					0.0,
					GridBagConstraints.CENTER,
					GridBagConstraints.NONE,
					new Insets(5, 0, 0, 0),
					0,
					0));
		// Where BrowserSupport reports support, the percent label sits in its own horizontal box
		// with 5 pixels of top padding; otherwise it goes straight into the button row.
		if (BrowserSupport.isSupported()) {
			JPanel barPanel = new JPanel();
			barPanel.setLayout(new BoxLayout(barPanel, BoxLayout.X_AXIS));
			barPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
			barPanel.add(percentLabel);
			buttonPanel.add(barPanel);

		} else {
			buttonPanel.add(percentLabel, null);
		}
		buttonPanel.add(cancelButton, null);
		buttonPanel.setOpaque(false);
		
		contentPanel.add(
			elapsedLabel,
			new GridBagConstraints(
				0,
				2,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(4, 0, 0, 4),
				0,
				0));
		contentPanel.add(
			leftLabel,
			new GridBagConstraints(
				0,
				3,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(4, 0, 0, 4),
				0,
				0));
		contentPanel.add(
			elapsedValueLabel,
			new GridBagConstraints(
				1,
				2,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 0, 0),
				0,
				0));
		contentPanel.add(
			leftValueLabel,
			new GridBagConstraints(
				1,
				3,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 0, 0),
				0,
				0));
		contentPanel.add(
			statusLabel,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.BOTH,
				new Insets(4, 0, 0, 4),
				0,
				0));
		contentPanel.setOpaque(false);
		frame.getContentPane().add(contentPanel);
		frame.setSize(375,161);
	}

	/**
	 * After a run, the time-left caption is cleared and its value label shows the count from
	 * showFileName, e.g. "4 File(s) Transferred"; the compact panel's reset runs this too.
	 */
	public void reset() {
		super.reset();
		leftLabel.setText("");
		leftValueLabel.setText(fileCount+" File(s) Transferred");

	}
}
