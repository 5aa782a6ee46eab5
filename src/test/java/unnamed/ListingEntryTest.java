/*
 * Checks how ListingEntry reads lines of a directory listing: names that contain spaces, the size
 * column, a missing group column, the symbolic-link flag, and short lines that yield no name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ListingEntryTest {

	@Test
	public void readsAListingWithOwnerAndGroup() {
		ListingEntry entry = new ListingEntry("-rw-r--r--   1 owner  staff    20480 Jan  5 10:30 annual report.pdf");
		assertEquals("annual report.pdf", entry.name);
		assertEquals(20480, entry.fields.size);
		assertFalse(entry.fields.symlink);
	}

	@Test
	public void takesTheLinkCountAsTheSizeWhenTheGroupIsMissing() {
		// With only one owner column, 1024 is expected as the size and links as 0, so hasLinkCount
		// is false for this entry.
		ListingEntry entry = new ListingEntry("-rw-r--r-- 1 ftp 1024 Jan 15 10:30 my notes.txt");
		assertEquals("my notes.txt", entry.name);
		assertEquals(1024, entry.fields.size);
		assertEquals(0, entry.fields.links);
	}

	@Test
	public void leavesTheTargetOutOfASymlinksName() {
		// The name must stop before the arrow. The leading l sets symlink.
		ListingEntry entry = new ListingEntry("lrwxrwxrwx 1 owner staff 11 Mar 3 2020 latest build -> builds/42");
		assertEquals("latest build", entry.name);
		assertTrue(entry.fields.symlink);
	}

	@Test
	public void shortLineHasNoName() {
		// A summary line this short is expected to leave name null.
		assertNull(new ListingEntry("total 48").name);
	}
}
