package unnamed;

/**
 * The fields of a listing entry: its link count, its size and whether it is a symbolic link.
 */
public class ListingFields {

	public int links;
	public long size;
	public boolean symlink;

	/**
	 * Reads the permissions column, such as "lrwxrwxrwx"; a leading l marks a symbolic link.
	 */
	public void parse(String permissions) {
		symlink = permissions.startsWith("l");
	}
}
