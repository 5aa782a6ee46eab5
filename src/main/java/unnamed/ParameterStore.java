package unnamed;

import java.applet.Applet;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Settings looked up in order: a value given with set, the applet's own parameter, then the
 * properties file.
 */
public class ParameterStore {

	public Applet applet;
	public Properties properties;
	public Hashtable values = new Hashtable();

	public String get(String name) {
		String value = (String) values.get(name);
		if (value == null && applet != null) {
			value = applet.getParameter(name);
		}
		if (value == null && properties != null) {
			value = properties.getProperty(name);
		}
		return value;
	}

	public void set(String name, String value) {
		values.put(name, value);
	}

	/**
	 * A value of "yes" or "true", in any case, enables the setting.
	 */
	public boolean isEnabled(String name) {
		String value = get(name);
		return value != null && (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true"));
	}
}
