package unnamed;

/**
 * An entry of a server's directory listing: its name and the fields read before it.
 */
public abstract class ListingBase {

	public String name;
	public ListingFields fields;

	/**
	 * True when a number was read as the link count.
	 */
	public boolean hasLinkCount() {
		return fields != null && fields.links != 0;
	}
}
