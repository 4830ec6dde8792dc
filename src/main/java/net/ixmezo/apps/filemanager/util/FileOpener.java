package net.ixmezo.apps.filemanager.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileOpener {
	
	/**
	 * Keys are lowercase extensions without the dot; docx, pptx and xlsx share the types of doc,
	 * ppt and xls.
	 */
	private static Map<String, String> mimeMapper;
	
	static {
		
		mimeMapper = new HashMap<String, String>();
		mimeMapper.put("doc", "application/msword");
		mimeMapper.put("docx", "application/msword");
		mimeMapper.put("pdf", "application/pdf");
		mimeMapper.put("ppt", "application/vnd.ms-powerpoint");
		mimeMapper.put("pptx", "application/vnd.ms-powerpoint");
		mimeMapper.put("xls", "application/vnd.ms-excel");
		mimeMapper.put("xlsx", "application/vnd.ms-excel");
		mimeMapper.put("zip", "application/zip");
		mimeMapper.put("rar", "application/zip");
		mimeMapper.put("rtf", "application/rtf");
		mimeMapper.put("wav", "audio/x-wav");
		mimeMapper.put("mp3", "audio/mpeg");
		mimeMapper.put("gif", "image/gif");
		mimeMapper.put("jpg", "image/jpeg");
		mimeMapper.put("jpeg", "image/jpeg");
		mimeMapper.put("png", "image/png");
		mimeMapper.put("txt", "text/plain");
		mimeMapper.put("html", "text/html");
		mimeMapper.put("htm", "text/html");
		mimeMapper.put("3gp", "video/*");
		mimeMapper.put("mpg", "video/*");
		mimeMapper.put("mpeg", "video/*");
		mimeMapper.put("mpe", "video/*");
		mimeMapper.put("mp4", "video/*");
		mimeMapper.put("avi", "video/*");
		mimeMapper.put("wmv", "video/*");
		mimeMapper.put("apk", "application/vnd.android.package-archive");
		
	}


	public static String getMIMEType(File file) {

		// getExtension lowercases, so "Photo.JPG" finds "jpg" and yields "image/jpeg". Unmapped or
		// missing extensions fall back to "text/plain".
		String extension = FileUtil.getExtension(file.getName());
		
		String type = mimeMapper.get(extension);
			
		if (type == null) {
			type = "text/plain";
		}
		
		return type;
	}

	/**
	 * Returns false and starts nothing when the extension is unmapped, unlike getMIMEType's
	 * fallback, or when no installed app views its type.
	 */
	public static boolean openFile(Context context, File file) throws IOException {
		
		Uri data = Uri.fromFile(file);
		
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		
		
		String extension = FileUtil.getExtension(file.getName());
		String type = mimeMapper.get(extension);
		
		if (type == null) {
			return false;
		} else {
			
			intent.setDataAndType(data, type);
			
			// Needed because the context may be an application or service context rather than an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				return false;
			}
			
			return true;
		}
	}

	/**
	 * Unlike openFile, nothing is looked up and no exception is caught, so an
	 * ActivityNotFoundException reaches the caller when no app handles mimeType.
	 */
	public static void openFileByType(Context context, File file, String mimeType) throws IOException {
		
		Uri data = Uri.fromFile(file);
		
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		
		intent.setDataAndType(data, mimeType);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(intent);
		
	}

}
