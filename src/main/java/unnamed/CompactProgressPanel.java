/*
 * A compact progress window stacks the file name, a percent-and-cancel row, and the status,
 * elapsed and time-left lines in one 230-pixel-wide column, with sizes shown in megabytes. Each
 * updateProgress call recomputes the rate and remaining time from startTime, transferred and
 * totalSize, which the inherited code maintains. It then rewrites the labels with their captions
 * inline.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;

public final class CompactProgressPanel extends ProgressPanel{



	/**
	 * By the time this body runs, ProgressPanel's constructor has already called the overriding
	 * buildLayout, so buildLayout must not touch timeFormat or sizeFormat.
	 */
	public CompactProgressPanel()
	{
		// With GMT, elapsed milliseconds read as a duration: 125000 ms shows "00h 02min 05sec" and
		// 3725000 ms "01h 02min 05sec".
		timeFormat = new SimpleDateFormat("HH'h' mm'min' ss'sec'");
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		sizeFormat = NumberFormat.getInstance();
		sizeFormat.setMinimumFractionDigits(2);
		sizeFormat.setMaximumFractionDigits(2);		
	}
	
	public final boolean updateProgress(long bytesTransferred) {

		// The inherited call also fills these labels in the wider layout's wording; the text set
		// below replaces it.
		super.updateProgress(bytesTransferred);
		elapsedMillis = System.currentTimeMillis() - startTime;
		elapsedValueLabel.setText(Messages.get("mess.elapsed") + " " + timeFormat.format(new Date(elapsedMillis)));
		
		if (elapsedMillis != 0) {
			// Example: 3000000 bytes after 1500 ms gives 2000000 bytes/s, and with totalSize
			// 10000000 the time left is 1000*7000000/2000000 = 3500 ms. While elapsed is 0 the
			// previous rate is kept, and a zero rate gives 0 ms left.
			bytesPerSecond = (1000 * transferred) / elapsedMillis;
		}
		remainingMillis =
			bytesPerSecond > 0 ? 1000 * (totalSize - transferred) / bytesPerSecond : 0;
		
		StringBuffer sb = new StringBuffer(Messages.get("mess.left")+": ");
		// A negative estimate, which happens once transferred passes totalSize, is shown as zero.
		sb.append(
			timeFormat.format(new Date(remainingMillis < 0 ? 0 : remainingMillis)));
		leftValueLabel.setText(sb.toString());
		statusValueLabel.setText(Messages.get("status") + ": " + formatSize(transferred)+ " " + Messages.get("of") + " " +sizeText);
		return running;
	}

	public final void buildLayout() {
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		Dimension dim = new Dimension(230,115);
		contentPanel.setMaximumSize(dim);
		contentPanel.setMinimumSize(dim);
		contentPanel.setPreferredSize(dim);
		buttonPanel.add(percentLabel, null);
		buttonPanel.add(cancelButton, null);
		buttonPanel.setOpaque(false);
		buttonPanel.setMaximumSize(new Dimension(230,22));
		contentPanel.add(Box.createRigidArea(new Dimension(0, 2)));
		contentPanel.add(fileNameLabel);
		contentPanel.add(Box.createRigidArea(new Dimension(0, 2)));
		contentPanel.add(buttonPanel);
		contentPanel.add(Box.createRigidArea(new Dimension(0,2)));	
		contentPanel.add(statusValueLabel);
		contentPanel.add(Box.createRigidArea(new Dimension(0, 2)));		
		contentPanel.add(elapsedValueLabel);

		contentPanel.add(Box.createRigidArea(new Dimension(0, 2)));
		contentPanel.add(leftValueLabel);
		frame.getContentPane().add(contentPanel);
		Font font = contentPanel.getFont();
		// The panel's font is made one point smaller, and clearing each label's own font makes the
		// label inherit that smaller font from its parent.
		contentPanel.setFont(font.deriveFont(Font.PLAIN,font.getSize()-1));
		fileNameLabel.setFont(null);
		statusValueLabel.setFont(null);
		leftValueLabel.setFont(null);
		elapsedValueLabel.setFont(null);
		fileNameLabel.setAlignmentX(0.5f);
		statusValueLabel.setAlignmentX(0.5f);
		leftValueLabel.setAlignmentX(0.5f);
		elapsedValueLabel.setAlignmentX(0.5f);
		cancelButton.setText("");		
		cancelButton.setIcon(new ImageIcon(getClass().getResource("/images/x.jpg")));
		cancelButton.setMargin(new Insets(0,0,0,0));
		percentLabel.setForeground(Color.blue);
		percentLabel.setMaximumSize(new Dimension(180,15));
		percentLabel.setMinimumSize(new Dimension(180,15));
		percentLabel.setPreferredSize(new Dimension(180,15));
		percentLabel.setFont(null);
		frame.setSize(230,120);
	}



	public final void reset() {
		
		super.reset();
		cancelButton.setText("");
	}
	/**
	 * @param name
	 * @param length
	 * @return shortened name
	 */
	public final String shortenName(String name, int length) {
		// A name shorter than length comes back unchanged. Any other name becomes its first 12
		// chars, "..." and its last 12, which is 27 chars whatever its size, so length must be at
		// least 12 for the substring indices to stay in range.
		if (name.length() < length)
			return name;
		else {
			StringBuffer sb = new StringBuffer();
			sb.append(name.substring(0, 12));
			sb.append("...");
			sb.append(name.substring(name.length() - 12, name.length()));
			return sb.toString();
		}
	}

	public final String formatSize(long bytes) {
		// Example: 1572864 bytes is 1.5 MiB and formats as "1.50MB", using the locale's decimal
		// separator.
		return sizeFormat.format((float) bytes / (1024 * 1024)) + "MB";
	}
}
