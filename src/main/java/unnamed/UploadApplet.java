/*
 * Provides a base applet around an upload manager. A subclass constructor fills the branding and
 * URL fields and creates uploadManager and displayComponent. init then loads properties into the
 * parameter store and either shows a permission-denied page or dialog and stops, or wires the
 * manager into the content pane and optionally sets up browsing. Files reach the manager through
 * chooseAndUpload, started by the browse button or, with click-to-upload on, by a left click on
 * the display. Activated hyperlinks open through the applet context, and getResponse and
 * getUploadStatus read the manager's results.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

public class UploadApplet
	extends JApplet
	implements HyperlinkListener
{
	public String appName = "";
	public String copyright = "Sample Soft Co.";
	public String uploadUrl;
	public FileChooserAccessory accessory;
	public ContextMenuListener popupListener = new ContextMenuListener();
	public UploadManager uploadManager;
	public JFileChooser fileChooser = null;
	public boolean permissionDenied = false;
	public String siteHost = "www.files.example/";
	public ActionListener browseListener = new ActionListener() {

		public final void actionPerformed(ActionEvent e) {
			chooseAndUpload();
		}
	};
	public String startPage;
	public ParameterStore parameters = new ParameterStore();
	public Messages messages = new Messages();
	public String propertiesFileName = "thinupload.properties";

	public JButton browseButton = new JButton();

	public JComponent displayComponent;

	public UploadApplet() {
		super();
		// Both URLs are built here from the default siteHost, before any subclass constructor
		// runs, so a subclass that changes siteHost must set them itself, as DNDApplet does.
		startPage = "http://" + siteHost + "demo/initdemo.php";
		this.uploadUrl = "http://" + siteHost + "demo/upload.php";
		}

	/* (non-Javadoc)
	 * @see java.applet.Applet#init()
	 */
	public void init() {

		super.init();
		System.out.println(appName);
		System.out.println(copyright);
		System.out.println("http://" + siteHost);
		// Properties are loaded before the permission check so that the permission_denied page can
		// come from them.
		loadProperties();

		if (permissionDenied) {
			String permissionDeniedPage = parameters.get("permission_denied");
			// The page is shown only if BrowserSupport allows its URL; if loading it throws
			// IOException, the error dialog below is used instead.
			if (permissionDeniedPage != null && BrowserSupport.isAllowed(permissionDeniedPage)) {
				try {
					JEditorPane editorPane = new JEditorPane();
					getContentPane().add(editorPane);
					editorPane.setPage(permissionDeniedPage);
					return;
				} catch (IOException ioe) {
					//fall back to the error dialog
				}
			}
			JOptionPane.showMessageDialog(
				displayComponent,
				Messages.get("err.noPerm"),
				"Error",
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The manager gets the applet, the parameters and the context menu before its view goes
		// into the center of the content pane.
		uploadManager.setApplet(this);
		uploadManager.setParameters(parameters);
		uploadManager.setContextMenuListener(popupListener);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(uploadManager.view, BorderLayout.CENTER);

		if (parameters.get("message") != null) {
			// A message parameter replaces the start page; start shows it as plain text when it is
			// not a valid URL.
			startPage = parameters.get("message");
		}
		uploadManager.chapToken = parameters.get("chap");

		if (parameters.get("browse") != null) {
			setupFileChooser();
		}
	}

		public final void setupFileChooser()
	{
		
		// Reuses a chooser that a subclass has already created, as DNDApplet does inside its
		// privileged block.
		if(fileChooser == null)
			fileChooser = new JFileChooser();
		accessory = new FileChooserAccessory();
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setAcceptAllFileFilterUsed(true);
		fileChooser.setDialogTitle(Messages.get("upload"));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setAccessory(accessory);
		// add listener to the file chooser
		fileChooser.addPropertyChangeListener(accessory);
			
		// With browse_button enabled, a button goes at the bottom, labelled by browse_text or by
		// the default browse text when that is empty. Otherwise, an enabled browse turns on
		// click-to-upload on the display.
		if (parameters.isEnabled("browse_button")) {
			String buttonText = parameters.get("browse_text");
			if (buttonText == null || buttonText.equals("")) {
				browseButton.setText(Messages.get("browse"));
			} else {
				browseButton.setText(buttonText);
			}
			browseButton.addActionListener(browseListener);
			getContentPane().add(browseButton, BorderLayout.SOUTH);
		} else {
			if(parameters.isEnabled("browse"))
				clickToUpload = true;
		}
	
	}

	public final void loadProperties() {
		Properties defaultProps = new Properties();
	
		try {
			String propsFile = getParameter("props_file");
			if (propsFile == null || propsFile.equals("")) {
				URL base = getCodeBase();
				// Without a props_file parameter, the file is looked up beside the code base, with
				// port 80 filled in when the code base URL names none.
				int port = base.getPort() == -1 ? 80 : base.getPort();
				propsFile =
					"http://" + base.getHost() + ":" + port + base.getPath();
				propsFile = propsFile + "/" + propertiesFileName;
			}
	
			URL url = new URL(propsFile);
			InputStream in = url.openStream();
			try {
				defaultProps.load(in);
			} finally {
				in.close();
			}
			// UA is added only after a successful load. Any failure leaves the properties empty,
			// and the store still gets them below.
			defaultProps.put("UA", appName);
		} catch (Exception e) {
			//Could not load properties
		}
		parameters.applet = this;
		parameters.properties = defaultProps;
		
		
	}
	
	public final void chooseAndUpload()
	{
		int rVal = fileChooser.showDialog(displayComponent,Messages.get("upload"));
		if(rVal != JFileChooser.APPROVE_OPTION)
			return;
		File[] selected = fileChooser.getSelectedFiles();
		ArrayList files = new ArrayList();
		// When getSelectedFiles returns nothing, the single getSelectedFile value is used instead.
		if(selected == null || selected.length == 0)
		{
			File file = fileChooser.getSelectedFile();
			if(file != null)
				files.add(file);
		}
		else
		{
			for(int i = 0; i < selected.length; i++)
			{				
				files.add(selected[i]);
			}
		}
		if(files.size() > 0)
		{
			// The wait cursor shows while upload runs and is cleared after it returns; nothing is
			// sent when the list is empty.
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			uploadManager.upload(files);
			setCursor(null);
		}
	}
	
	/**
	 * @see javax.swing.event.HyperlinkListener#hyperlinkUpdate(HyperlinkEvent)
	 */
	public void hyperlinkUpdate(HyperlinkEvent e) {
		URL url = e.getURL();
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			Element elm = e.getSourceElement();
			String target = null;
			// Looks through the source element's attributes for the anchor ("a" or "A") and takes
			// its target attribute, e.g. target="_blank"; if several match, the last one found
			// wins.
			if (elm instanceof AbstractDocument.AbstractElement) {
				AbstractDocument.AbstractElement el =
					(AbstractDocument.AbstractElement) elm;
				Enumeration en = el.getAttributes().getAttributeNames();
				while (en.hasMoreElements()) {
					Object key = en.nextElement();
					if (key.toString().equals("a")
						|| key.toString().equals("A")) {
						AttributeSet anchorAttributes = (AttributeSet) el.getAttribute(key);
						Enumeration en2 = anchorAttributes.getAttributeNames();
						while (en2.hasMoreElements()) {
							Object key2 = en2.nextElement();
							if (key2.toString().equals("target")
								|| key2.toString().equals("TARGET")) {
								target = anchorAttributes.getAttribute(key2).toString();
							}
						}
					}
				}
			}
			// With a target, the link opens in that named frame or window; otherwise showDocument
			// uses the applet context's default.
			if (target != null) {
				getAppletContext().showDocument(url, target);
			} else {
				getAppletContext().showDocument(url);
			}
		}
	}

	/**
		 * @see java.applet.Applet#start()
		 */
	public void start() {
		// Nothing is started when permission was denied, since init returned before wiring the
		// manager.
		if (!permissionDenied) {
			super.start();
			if (displayComponent instanceof JEditorPane) {
				JEditorPane mPane = (JEditorPane) displayComponent;
				try {
					mPane.setPage(new URL(startPage));
				} catch (Exception e) {
					// A startPage that is not a loadable URL, such as a plain message from the
					// message parameter, is shown as text.
					mPane.setText(startPage); //show error message
				}
				displayComponent.repaint();
			}
			repaint();
		}
	}

	/** 
	 * displays popup menu for uploads
	 *
	 */
	public final class ContextMenuListener
		extends JPopupMenu implements MouseListener
	{		
			// implement MouseListener interface
		public final void mouseClicked(MouseEvent e) {
			
			// The listener is itself the popup menu: a right click shows it at the click point
			// unless it is already visible. Any other click clears ignoreNextClick, so a set flag
			// swallows exactly one click, and a left click opens the chooser only when
			// click-to-upload is on.
			int modifiers = e.getModifiers();
			//mouse right button?
			if ((modifiers & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
				if (!isVisible()) {	
					pack();								
					show((Component) e.getSource(), e.getX(), e.getY());
				}
			} else {
				if(!(ignoreNextClick) && clickToUpload && ((modifiers & InputEvent.BUTTON1_MASK ) == InputEvent.BUTTON1_MASK) )
				{	
					chooseAndUpload();
				}
				ignoreNextClick = false;
				
			}
			
		}

		public final void mousePressed(MouseEvent e) {
		}

		public final void mouseReleased(MouseEvent e) {
		}

		public final void mouseEntered(MouseEvent e) {
		}

		public final void mouseExited(MouseEvent e) {
		}
	}
	
	/**
	 * Both flags are read by ContextMenuListener on each click; setupFileChooser sets
	 * clickToUpload.
	 */
	public boolean ignoreNextClick = false;
	public boolean clickToUpload = false;
	
	public String getResponse() {
		// Never returns null: a missing manager response becomes an empty string.
		if(uploadManager.response == null)
			return "";
		return uploadManager.response;
	}
	public int getUploadStatus()
	{
		return uploadManager.status;
	}

}
