/*
 * Serves a home folder over HTTP on top of NanoHTTPD, mapping each request URI onto a path under
 * that folder. serve first checks, by canonical path, that the requested path stays inside the
 * home folder, then takes one of two branches. For a directory it builds an HTML listing, sorted
 * by name, with escaped links and sizes. For a file it streams the contents with a MIME type from
 * FileOpener. The home folder is fixed at construction and is the only state shared between
 * requests.
 */
package net.ixmezo.apps.filemanager.service;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import net.ixmezo.apps.filemanager.model.FileComparator;
import net.ixmezo.apps.filemanager.util.FileOpener;
import net.ixmezo.apps.filemanager.util.FileUtil;

public class FileHTTPD extends NanoHTTPD {

	private static final String FOLDER_IMG = "https://static.example/img/folder.png";
	private static final String FILE_IMG = "https://static.example/img/txt.png";

	/**
	 * Prefix joined directly to the request URI with no separator, so a URI such as "/docs"
	 * becomes homeFolder + "/docs".
	 */
	private String homeFolder = "";

	public FileHTTPD(int port, String homeFolder) {
		super(port);
		this.homeFolder = homeFolder;
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved before the check; for home
	 * "/sdcard" and URI "/../etc" the target "/etc" fails. Adding the separator keeps "/sdcard2"
	 * from matching "/sdcard", and an IOException counts as outside.
	 */
	private boolean isInsideHome(File file) {
		try {
			String base = new File(homeFolder + "/").getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * "&" is replaced first so the ampersands of later entities are not escaped again; both quote
	 * kinds are escaped because the output also goes into single-quoted href values.
	 */
	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&#39;").replace("\"", "&quot;");
	}

	@Override
	public Response serve(String uri, Method method, Map<String, String> header,
			Map<String, String> parameters, Map<String, String> files) {

		// Stays null for "/favicon.ico", since that branch builds no response.
		NanoHTTPD.Response response = null;

		if (uri.equals("/favicon.ico")) {
			// no favicon is served
		} else {
			String html = "<!DOCTYPE HTML><html><head><meta charset='utf-8'>" +
					"<meta name='viewport' content='user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, width=device-width' />"
					+ "<style>"
					+ "body{font-family:arial;}"
					+ "img {border:0;width:22px;height:22px;vertical-align:middle;}"
					+ "a{padding:3px;font-size:18px;display:inline-block;color:#555;text-decoration:none;}"
					+ "h2{font-weight:bold;color:#F1683D;margin:5px}"
					+ "h3{margin:5px}"
					+ "ul{list-style:none;padding:5px}"
					+ "li{font-size:14px;margin-top:3px;color:#888}"
					+ "a:hover{background-color:#EEE}"
					+ "</style>" +
					"</head>";

			File file = new File(homeFolder + uri);

			if ( !isInsideHome(file) ) {
				response = newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "Forbidden");
			} else if ( file.isDirectory() ) {
				html += "<body>";
				html += "<h2>" + "Handi File Manager</h2>";

				html += "<h3>" + escapeHtml(homeFolder + uri) + "</h3>";
				html += "<ul>";

				// Child links are built as linkPath + name: at root "/" a child becomes "/a.txt",
				// under "/docs" it becomes "/docs/a.txt".
				String linkPath = uri;
				if ( !uri.equals("/") ) {
					linkPath += "/";
					// The generated links end without a slash, and then "./" is the parent folder.
					html += "<li><a href='" + (uri.endsWith("/") ? "../" : "./") + "'>" + "<img src='" + FOLDER_IMG + "'/> ..</a></li>";
				}

				File [] childFiles = file.listFiles();
				// A folder that cannot be listed is refused.
				if (childFiles == null) {
					return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "Forbidden");
				}
				// Sorted in place with the name comparator, so the listing order does not depend
				// on the order listFiles returns.
				Arrays.sort(childFiles, FileComparator.getNameComparator());

				for (File childItem : childFiles) {

					if ( childItem.isDirectory() ) {
						html += "<li><a href='" + escapeHtml(linkPath + childItem.getName()) + "'>"
								+ "<img src='" + FOLDER_IMG + "'/> " + escapeHtml(childItem.getName())
								+  "</a></li>";
					} else {
						html += "<li><a href='" + escapeHtml(linkPath + childItem.getName()) + "'>"
								+ "<img src='" + FILE_IMG + "'/> " + escapeHtml(childItem.getName())
								+ "</a> - " + FileUtil.getReadableFileSize(childItem.length())
								+ "</li>";
					}
				}
				html += "</ul></body></html>";

				// The whole page is held in memory and sent with a fixed length.
				response = newFixedLengthResponse(Response.Status.OK, "text/html", html);

			} else {
				FileInputStream fis = null;
				try {
					// The stream is not closed here; it is handed to the chunked response, which
					// reads from it while sending.
					fis = new FileInputStream( homeFolder + uri );
					response = newChunkedResponse(Response.Status.OK, FileOpener.getMIMEType(file), fis);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Covers a file that disappeared after the directory check or cannot be opened
					// for reading.
					response = newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");
				}
			}
		}

		return response;
	}

}
