/*
 * Stand-in for the web site that hosts the applet: the real site, its settings file and its
 * upload script (upload.php) are outside code. This small server serves the site's files and the
 * built jar under /site/, and takes the applet's multipart POST at /site/upload.php, saving each
 * userfile[] part in the uploads folder and answering a page that names each file received with
 * its size. The site sits below /site/ because the applet asks for its settings at the codebase
 * followed by "//", and this server reads a path that starts with "//" as a host name.
 *
 * java stubs/UploadServer.java PORT UPLOADS_FOLDER FOLDER_TO_SERVE...
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class UploadServer {

	static File uploads;
	static File[] folders;

	public static void main(String[] args) throws IOException {
		uploads = new File(args[1]);
		uploads.mkdirs();
		folders = new File[args.length - 2];
		for (int i = 2; i < args.length; i++) {
			folders[i - 2] = new File(args[i]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/site/", UploadServer::serveFile);
		server.createContext("/site/upload.php", UploadServer::upload);
		// A thread for each request, as a web server has, so one unfinished upload holds up no other.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Serving http://127.0.0.1:" + args[0] + "/site/, uploads go to " + uploads);
	}

	static void serveFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		System.out.println(exchange.getRequestMethod() + " " + path);
		for (File folder : folders) {
			File file = new File(folder, path.substring("/site/".length()));
			if (file.isFile()) {
				String type = path.endsWith(".html") ? "text/html"
					: path.endsWith(".jnlp") ? "application/x-java-jnlp-file"
					: path.endsWith(".jar") ? "application/java-archive" : "text/plain";
				exchange.getResponseHeaders().set("Content-Type", type);
				answer(exchange, 200, Files.readAllBytes(file.toPath()));
				return;
			}
		}
		answer(exchange, 404, ("Not found: " + path).getBytes("UTF-8"));
	}

	/**
	 * Splits the multipart body at its boundary. The body is read as ISO-8859-1, one character a
	 * byte, so the indices found in the text are the indices of the bytes.
	 */
	static void upload(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		String text = new String(body, "ISO-8859-1");
		StringBuilder page = new StringBuilder("<html><body><h3>Received</h3><ul>");
		String chap = null;
		int files = 0;
		if (type != null && type.contains("boundary=")) {
			String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9);
			int start = text.indexOf(delimiter);
			while (start != -1 && !text.startsWith("--", start + delimiter.length())) {
				int headersEnd = text.indexOf("\r\n\r\n", start);
				int next = text.indexOf("\r\n" + delimiter, headersEnd);
				if (headersEnd == -1 || next == -1) {
					break;
				}
				String headers = text.substring(start, headersEnd);
				int dataStart = headersEnd + 4;
				String name = field(headers, "name");
				String fileName = field(headers, "filename");
				if ("userfile[]".equals(name) && fileName != null) {
					File saved = new File(uploads, new File(fileName).getName());
					OutputStream out = new FileOutputStream(saved);
					out.write(body, dataStart, next - dataStart);
					out.close();
					page.append("<li>").append(saved.getName()).append(": ").append(next - dataStart).append(" bytes</li>");
					files++;
				} else if ("chap".equals(name)) {
					chap = text.substring(dataStart, next);
				}
				start = next + 2;
			}
		}
		page.append("</ul><p>").append(files).append(" file(s) received.</p>");
		if (chap != null) {
			page.append("<p>chap: ").append(chap).append("</p>");
		}
		page.append("</body></html>");
		System.out.println("POST /site/upload.php: " + files + " file(s), chap " + chap);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		answer(exchange, 200, page.toString().getBytes("UTF-8"));
	}

	static String field(String headers, String name) {
		int at = headers.indexOf("; " + name + "=\"");
		if (at == -1) {
			return null;
		}
		int from = at + name.length() + 4;
		return headers.substring(from, headers.indexOf('"', from));
	}

	static void answer(HttpExchange exchange, int code, byte[] data) throws IOException {
		exchange.sendResponseHeaders(code, data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}
}
