package unnamed;

import java.util.ResourceBundle;

/**
 * Texts shown to the user, read from unnamed/messages.properties.
 */
public class Messages {

	public static String get(String key) {
		return ResourceBundle.getBundle("unnamed.messages").getString(key);
	}
}
