package unnamed;

import java.net.MalformedURLException;
import java.net.URL;

public class BrowserSupport {

	/**
	 * Whether the Java running the applet is 1.4 or later.
	 */
	public static boolean isSupported() {
		String version = System.getProperty("java.specification.version");
		return !version.startsWith("1.") || version.compareTo("1.4") >= 0;
	}

	/**
	 * Whether the applet may open the page: it must be a URL whose host and port the installed
	 * security manager, if any, lets the applet connect to.
	 */
	public static boolean isAllowed(String page) {
		try {
			URL url = new URL(page);
			SecurityManager security = System.getSecurityManager();
			if (security != null) {
				int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
				security.checkConnect(url.getHost(), port);
			}
			return true;
		} catch (MalformedURLException e) {
			return false;
		} catch (SecurityException e) {
			return false;
		}
	}
}
