/*
 * Checks the progress windows: the percentage, rate and time left derived from bytes sent, the
 * sequence of cancel then close, and the compact panel's formats for time, size and names.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class ProgressPanelTest {

	@Test
	public void ratePercentAndTimeLeftFollowTheBytesSent() {
		ProgressPanel panel = new ProgressPanel();
		panel.totalFiles = 2;
		panel.setTotalSize(1000000);
		panel.onFileSelected(new File("/tmp/abcdefghijklmnopqrstuvwxyz0123456789.txt"), null);
		// Start is set 2 s back with half of 1,000,000 bytes sent. The rate is then 500000 / 2 =
		// 250000 bytes per second and the time left is 500000 / 250000 = 2 s. The tolerances
		// absorb the milliseconds spent running the test.
		panel.startTime = System.currentTimeMillis() - 2000;
		assertTrue(panel.updateProgress(500000));
		assertEquals("50%", panel.percentLabel.getText());
		assertTrue(Math.abs(panel.bytesPerSecond - 250000) < 2000);
		assertTrue(Math.abs(panel.remainingMillis - 2000) < 50);
		// The 40-character name is cut to 31 characters with 14 kept at each end. "1 of 2" counts
		// the first file against totalFiles 2.
		assertEquals("abcdefghijklmn...0123456789.txt (1 of 2)", panel.fileNameLabel.getText());
	}

	@Test
	public void cancelStopsTheUploadAndCloseShutsTheWindowAfterReset() {
		ProgressPanel panel = new ProgressPanel();
		panel.frame.setVisible(true);
		panel.cancelButton.doClick();
		assertFalse(panel.updateProgress(10));
		panel.reset();
		assertEquals("Close", panel.cancelButton.getText());
		panel.cancelButton.doClick();
		assertFalse(panel.frame.isDisplayable());
	}

	@Test
	public void compactPanelShowsHoursMinutesMegabytesAndAShortName() {
		// Set before construction, since sizeFormat takes the default locale when the panel is
		// built, and the US locale gives the dot in 1.50MB.
		Locale.setDefault(Locale.US);
		CompactProgressPanel panel = new CompactProgressPanel();
		assertEquals("00h 02min 05sec", panel.timeFormat.format(new Date(125000)));
		assertEquals("01h 02min 05sec", panel.timeFormat.format(new Date(3725000)));
		assertEquals("1.50MB", panel.formatSize(1572864));
		assertEquals("abcdefghijkl...opqrstuvwxyz", panel.shortenName("abcdefghijklmnopqrstuvwxyz", 20));
		panel.reset();
		assertEquals("", panel.cancelButton.getText());
	}
}
