/*
 * The server answers every path under /site/ with a small page, records each POST to upload.php
 * with its User-Agent, and returns settings for a request ending in the settings file name. The
 * stub reads parameters from the params map, so each test fills params before init. A proxy
 * context records every call made to it. Uploads run on their own thread and dialogs are modal, so
 * the helpers simulate drops through the transfer handler and poll for the reply or for a showing
 * dialog.
 */
package com.sylaza.dnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The applet as its host runs it: parameters from an AppletStub, its settings file, start page
 * and upload script on a server on 127.0.0.1.
 */
public class DNDAppletTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	HttpServer server;
	String site;
	/**
	 * getParameter reads this map on every lookup, so a test puts its values before init. A key
	 * mapped to null reads as absent.
	 */
	Map params = new HashMap();
	/**
	 * Filled on the server's thread by each POST. The body is decoded as one character per byte,
	 * so a string's length equals its byte count.
	 */
	List posts = new ArrayList();
	List userAgents = new ArrayList();
	List shownDocuments = new ArrayList();

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port. site is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/site/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String page = "<html><body>Drop here</body></html>";
				if (path.endsWith("/upload.php")) {
					byte[] body = exchange.getRequestBody().readAllBytes();
					posts.add(new String(body, "ISO-8859-1"));
					userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
					page = "<html><body>received " + body.length + " bytes</body></html>";
				} else if (path.endsWith("//radupload_properties.txt")) {
					// The two slashes in the suffix match site followed by a slash and the file
					// name. This browse_text is the label fileChosenWithTheBrowseButtonIsPosted
					// expects on the button.
					page = "browse_text=Send files\nbrowse_button=True\n";
				}
				exchange.sendResponseHeaders(200, page.length());
				exchange.getResponseBody().write(page.getBytes("UTF-8"));
				exchange.close();
			}
		});
		server.start();
		site = "http://127.0.0.1:" + server.getAddress().getPort() + "/site/";
		params.put("url", site + "upload.php");
		params.put("message", site + "start.html");
		params.put("chap", "token-7");
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Disposes every window a test left open, such as progress frames, dialogs and the
		// right-click test's frame, so that the next waitForDialog finds no stale dialog.
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			windows[i].dispose();
		}
	}

	DNDApplet init(DNDApplet applet) {
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				// Document base and code base are both the site root, so any URL derived from
				// either falls under /site/.
				return getCodeBase();
			}

			public URL getCodeBase() {
				try {
					return new URL(site);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}

			public String getParameter(String name) {
				return (String) params.get(name);
			}

			public AppletContext getAppletContext() {
				// Every method of this context records its argument list and returns null.
				// activatedLinkOpensThroughTheAppletContext reads the first record.
				return (AppletContext) Proxy.newProxyInstance(
					getClass().getClassLoader(),
					new Class[] { AppletContext.class },
					new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) {
							shownDocuments.add(Arrays.asList(args));
							return null;
						}
					});
			}

			public void appletResize(int width, int height) {
			}
		});
		applet.init();
		return applet;
	}

	DNDApplet start() throws Exception {
		DNDApplet applet = init(new DNDApplet());
		applet.start();
		JEditorPane pane = (JEditorPane) applet.displayComponent;
		// Polls up to 100 times at 50 ms, about 5 seconds, for the start page. The server answers
		// that request with its default Drop here page.
		for (int i = 0; i < 100 && pane.getText().indexOf("Drop here") == -1; i++) {
			Thread.sleep(50);
		}
		assertTrue(pane.getText().indexOf("Drop here") != -1);
		return applet;
	}

	/**
	 * Writes size bytes cycling from a to z, so size 3 gives abc and size 5 gives abcde, the
	 * contents the POST assertions look for. mkdirs allows nested names such as drop/inner/b.txt.
	 */
	File file(String name, int size) throws IOException {
		File file = new File(temp.getRoot(), name);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		for (int i = 0; i < size; i++) {
			out.write('a' + i % 26);
		}
		out.close();
		return file;
	}

	void drop(final DNDApplet applet, final File file) {
		// Runs on the event thread through invokeLater because importData may open a modal error
		// dialog. That dialog would block an invokeAndWait caller, but this way the test goes on
		// and finds it with waitForDialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JComponent pane = applet.displayComponent;
				pane.getTransferHandler().importData(pane, new Transferable() {
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] { DataFlavor.javaFileListFlavor };
					}

					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return DataFlavor.javaFileListFlavor.equals(flavor);
					}

					// Returns a one-file list for any flavor asked.
					public Object getTransferData(DataFlavor flavor) {
						return Arrays.asList(new File[] { file });
					}
				});
			}
		});
	}

	void waitForReply(DNDApplet applet) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 seconds, for a non-empty reply. The recorded
		// response code must then be 200.
		for (int i = 0; i < 200 && applet.getResponse().length() == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(200, applet.getUploadStatus());
	}

	JDialog waitForDialog() throws InterruptedException {
		// Any showing JDialog matches, which covers both JOptionPane messages and the file
		// chooser's dialog.
		for (int i = 0; i < 200; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++) {
				if (windows[j] instanceof JDialog && windows[j].isShowing()) {
					return (JDialog) windows[j];
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	@Test(timeout = 30000)
	public void droppedFolderIsPostedAndTheReplyShown() throws Exception {
		DNDApplet applet = start();
		file("drop/a.txt", 3);
		// This file sits in a subfolder, so the folder walk must reach it. Its 20000 bytes are
		// read in three buffers of 8192, 8192 and 3616 bytes, so progress is updated several
		// times.
		file("drop/inner/b.txt", 20000);
		drop(applet, new File(temp.getRoot(), "drop"));
		waitForReply(applet);

		String body = (String) posts.get(0);
		// a.txt's part must hold exactly abc between the blank line after its headers and the CRLF
		// that closes it.
		assertTrue(body.indexOf("name=\"userfile[]\"; filename=\"a.txt\"\r\nContent-Type: application/octet-stream\r\n\r\nabc\r\n") != -1);
		assertTrue(body.indexOf("filename=\"b.txt\"") != -1);
		// The chap parameter token-7 is expected back as a form field.
		assertTrue(body.indexOf("name=\"chap\"\r\n\r\ntoken-7\r\n") != -1);
		assertEquals(applet.appName, userAgents.get(0));
		// The server counts body bytes and the test counts ISO-8859-1 characters. One character
		// per byte makes the two counts equal.
		assertEquals("<html><body>received " + body.length() + " bytes</body></html>", applet.getResponse());
		assertTrue(((JEditorPane) applet.displayComponent).getText().indexOf("received " + body.length()) != -1);
	}

	@Test(timeout = 30000)
	public void fileChosenWithTheBrowseButtonIsPosted() throws Exception {
		params.put("browse", "yes");
		final DNDApplet applet = start();
		final File file = file("chosen.txt", 5);
		// No browse_text parameter is set, so the label Send files comes from the settings the
		// server returns.
		assertEquals("Send files", applet.browseButton.getText());
		// Clicked through invokeLater because the chooser dialog is modal and would block an
		// invokeAndWait caller.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				applet.browseButton.doClick();
			}
		});
		waitForDialog();
		// Selecting and approving on the event thread closes the chooser with chosen.txt, whose
		// contents abcde the POST must then carry.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				applet.fileChooser.setSelectedFile(file);
				applet.fileChooser.approveSelection();
			}
		});
		waitForReply(applet);
		assertTrue(((String) posts.get(0)).indexOf("filename=\"chosen.txt\"\r\nContent-Type: application/octet-stream\r\n\r\nabcde\r\n") != -1);
	}

	@Test(timeout = 30000)
	public void selectionOverMaxUploadIsRefused() throws Exception {
		// One kilobyte. upload refuses a total above 1 × 1024 bytes, so 1025 bytes is refused,
		// while 1024, equal to the limit, is sent.
		params.put("max_upload", "1");
		DNDApplet applet = init(new DNDApplet());
		drop(applet, file("big.txt", 1025));
		// Closing the error dialog frees the event thread. No POST was made and the status stays
		// 0.
		waitForDialog().dispose();
		assertEquals(0, posts.size());
		assertEquals(0, applet.getUploadStatus());

		drop(applet, file("fits.txt", 1024));
		waitForReply(applet);
		assertEquals(1, posts.size());
	}

	@Test
	public void maxUploadIsCappedAtTwoMillionKilobytes() throws Exception {
		// Each pair gives the max_upload value and the value expected afterwards. Anything above
		// 2000000 is lowered to it, and zero, non-numeric text and an absent value all become
		// 2000000.
		String[][] cases = {
			{ "5000000", "2000000" },
			{ "1500000", "1500000" },
			{ "0", "2000000" },
			{ "many", "2000000" },
			{ null, "2000000" } };
		for (int i = 0; i < cases.length; i++) {
			params.put("max_upload", cases[i][0]);
			DNDApplet applet = init(new DNDApplet());
			assertEquals(cases[i][1], applet.parameters.get("max_upload"));
			// The upload manager must see the same capped value, because its size check reads
			// max_upload from its own parameters.
			assertEquals(cases[i][1], applet.uploadManager.parameters.get("max_upload"));
		}
	}

	@Test
	public void pageParametersWinOverTheSettingsFile() throws Exception {
		params.put("browse", "yes");
		params.put("browse_text", "From the page");
		DNDApplet applet = init(new DNDApplet());
		assertEquals("From the page", applet.browseButton.getText());
		// browse_button comes from the served settings and reads True. browse_text holds a label
		// rather than yes or true, so isEnabled is false for it.
		assertTrue(applet.parameters.isEnabled("browse_button"));
		assertFalse(applet.parameters.isEnabled("browse_text"));

		File settings = new File(temp.getRoot(), "settings.txt");
		OutputStream out = new FileOutputStream(settings);
		out.write("browse_text=From the file\n".getBytes());
		out.close();
		params.remove("browse_text");
		// A file URI as props_file makes the temporary file the settings source, and its
		// browse_text is expected.
		params.put("props_file", settings.toURI().toString());
		applet = init(new DNDApplet());
		assertEquals("From the file", applet.parameters.get("browse_text"));
		// /proc/self/fd lists this process's open descriptors on Linux. None of them may resolve
		// to the settings file once init has read it.
		File[] open = new File("/proc/self/fd").listFiles();
		for (int i = 0; i < open.length; i++) {
			assertFalse(settings.getCanonicalPath().equals(open[i].getCanonicalPath()));
		}
	}

	@Test(timeout = 30000)
	public void activatedLinkOpensThroughTheAppletContext() throws Exception {
		DNDApplet applet = start();
		// An ACTIVATED event fired directly on the pane reaches its hyperlink listeners. The first
		// call the context records must carry only this URL.
		URL link = new URL(site + "help.html");
		((JEditorPane) applet.displayComponent).fireHyperlinkUpdate(
			new HyperlinkEvent(applet.displayComponent, HyperlinkEvent.EventType.ACTIVATED, link));
		assertEquals(Arrays.asList(new Object[] { link }), shownDocuments.get(0));
	}

	@Test(timeout = 30000)
	public void rightClickShowsTheBrowseMenuAndCancellingIgnoresTheNextClick() throws Exception {
		final DNDApplet applet = init(new DNDApplet());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// A popup needs an invoker that is showing on screen, so the applet is first
				// placed in a visible frame.
				JFrame frame = new JFrame();
				frame.getContentPane().add(applet);
				frame.setSize(300, 200);
				frame.setVisible(true);
				// A single right-button click at (10, 10), flagged as a popup trigger.
				applet.popupListener.mouseClicked(new MouseEvent(
					applet.displayComponent, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON3_MASK, 10, 10, 1, true));
			}
		});
		assertTrue(applet.popupListener.isVisible());
		assertEquals("Browse...", ((JMenuItem) applet.popupListener.getComponent(0)).getText());
		PopupMenuListener[] listeners = applet.popupListener.getPopupMenuListeners();
		// Cancelling is fired on every listener directly. The listener added by
		// setContextMenuListener sets ignoreNextClick.
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].popupMenuCanceled(new PopupMenuEvent(applet.popupListener));
		}
		assertTrue(applet.ignoreNextClick);
	}

	@Test(timeout = 30000)
	public void refusedPermissionShowsTheDeniedPageElseAnError() throws Exception {
		params.put("permission_denied", site + "denied.html");
		DNDApplet applet = new DNDApplet();
		// With permission refused and no upload manager, the first component is expected to be a
		// pane showing the permission_denied page.
		applet.permissionDenied = true;
		applet.uploadManager = null;
		init(applet);
		assertEquals(site + "denied.html", ((JEditorPane) applet.getContentPane().getComponent(0)).getPage().toString());

		// This value is not a URL, so the test expects an error dialog and an empty content pane.
		params.put("permission_denied", "no page");
		final DNDApplet refused = new DNDApplet();
		refused.permissionDenied = true;
		// init runs through invokeLater because the error dialog it opens is modal.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				init(refused);
			}
		});
		JDialog error = waitForDialog();
		assertTrue(((JOptionPane) error.getContentPane().getComponent(0)).getMessage().toString().startsWith("The uploader was not given"));
		assertEquals(0, refused.getContentPane().getComponentCount());
	}
}
