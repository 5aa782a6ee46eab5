package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Posts files to the upload URL as multipart/form-data while a progress window runs, and shows
 * the server's reply in displayPane.
 */
public class UploadManager {

	/** 1 shows the compact progress window, anything else the full one. */
	public int mode;
	public JEditorPane displayPane = new JEditorPane();
	public JScrollPane view = new JScrollPane(displayPane);
	public String chapToken;
	public String response;
	public int status;
	public UploadApplet applet;
	public ParameterStore parameters = new ParameterStore();

	public UploadManager() {
		displayPane.setContentType("text/html");
		displayPane.setEditable(false);
	}

	public void setApplet(UploadApplet applet) {
		this.applet = applet;
		displayPane.addHyperlinkListener(applet);
	}

	public void setParameters(ParameterStore parameters) {
		this.parameters = parameters;
	}

	/**
	 * Gives the right-click menu its browse item. A menu dismissed without a choice sets the
	 * applet's ignoreNextClick, so the click that dismissed it does not open the chooser.
	 */
	public void setContextMenuListener(UploadApplet.ContextMenuListener menu) {
		JMenuItem browseItem = new JMenuItem(Messages.get("browse"));
		browseItem.addActionListener(applet.browseListener);
		menu.add(browseItem);
		menu.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
				applet.ignoreNextClick = true;
			}
		});
	}

	/**
	 * Uploads the files, and the files inside any folders, on a thread of its own. A selection
	 * larger than the max_upload setting (in kilobytes) is refused and nothing is sent.
	 */
	public void upload(ArrayList selection) {
		final ArrayList files = new ArrayList();
		for (int i = 0; i < selection.size(); i++) {
			addFiles((File) selection.get(i), files);
		}
		long total = 0;
		for (int i = 0; i < files.size(); i++) {
			total += ((File) files.get(i)).length();
		}
		String max = parameters.get("max_upload");
		if (max != null && total > Long.parseLong(max) * 1024) {
			JOptionPane.showMessageDialog(
				displayPane,
				Messages.get("err.tooBig"),
				"Error",
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		final ProgressPanel progress = mode == 1 ? new CompactProgressPanel() : new ProgressPanel();
		progress.setDirection(0);
		progress.totalFiles = files.size();
		progress.setTotalSize(total);
		progress.frame.setVisible(true);
		status = 0;
		response = null;
		new Thread() {
			public void run() {
				try {
					send(files, progress);
				} catch (IOException e) {
					displayPane.setText(e.toString());
				}
				progress.reset();
			}
		}.start();
	}

	public void addFiles(File file, ArrayList files) {
		File[] inside = file.listFiles();
		if (inside == null) {
			files.add(file);
			return;
		}
		for (int i = 0; i < inside.length; i++) {
			addFiles(inside[i], files);
		}
	}

	/**
	 * Streams one POST with a userfile[] part for each file and a chap field when chapToken is
	 * set. The request is given its length up front, so the bytes go out as they are written.
	 */
	public void send(ArrayList files, ProgressPanel progress) throws IOException {
		String target = parameters.get("url");
		if (target == null) {
			target = applet.uploadUrl;
		}
		String boundary = "----------" + System.currentTimeMillis();
		byte[][] heads = new byte[files.size()][];
		long length = 0;
		for (int i = 0; i < heads.length; i++) {
			File file = (File) files.get(i);
			heads[i] = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"userfile[]\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			length += heads[i].length + file.length() + 2;
		}
		String end = "--" + boundary + "--\r\n";
		if (chapToken != null) {
			end = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"chap\"\r\n\r\n" + chapToken + "\r\n" + end;
		}
		byte[] tail = end.getBytes("UTF-8");
		length += tail.length;

		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		connection.setDoOutput(true);
		connection.setFixedLengthStreamingMode(length);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		if (parameters.get("UA") != null) {
			connection.setRequestProperty("User-Agent", parameters.get("UA"));
		}
		OutputStream out = connection.getOutputStream();
		byte[] buffer = new byte[8192];
		long sent = 0;
		for (int i = 0; i < heads.length; i++) {
			File file = (File) files.get(i);
			progress.onFileSelected(file, target);
			out.write(heads[i]);
			InputStream in = new FileInputStream(file);
			try {
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					sent += n;
					if (!progress.updateProgress(sent)) {
						connection.disconnect();
						return;
					}
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(tail);
		out.close();

		status = connection.getResponseCode();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int n;
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		in.close();
		String reply = body.toString("UTF-8");
		displayPane.setText(reply);
		response = reply;
	}
}
