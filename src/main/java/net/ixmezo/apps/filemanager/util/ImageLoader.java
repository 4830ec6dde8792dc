/*
 * Loads square thumbnails for image and video files into ImageViews in the background.
 * DisplayImage shows a bitmap from the memory cache at once; otherwise it shows a stub drawable
 * and hands the path to an AsyncLoader task. The task builds the thumbnail, stores it in the
 * memory cache and sets it on the view. Decoded images and video frames are also saved as JPEG in
 * the file cache. stopLoad parks new requests in a second map until startLoad runs them, and
 * cancelLoad cancels running tasks.
 */
package net.ixmezo.apps.filemanager.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.ixmezo.apps.filemanager.R;

public class ImageLoader {
	
	private Context context;

	private MemoryCache memoryCache = new MemoryCache();
	private FileCache fileCache;
	private boolean isEnable = true;

	/**
	 * One loader per path, so repeated requests for the same path reuse a running task.
	 * tempLoaderMap holds loaders created while loading is stopped and not yet executed.
	 */
	private Map<String, AsyncLoader> loaderMap =
			Collections.synchronizedMap(new WeakHashMap<String, AsyncLoader>());
	private Map<String, AsyncLoader> tempLoaderMap =
			Collections.synchronizedMap(new WeakHashMap<String, AsyncLoader>());
	private Animation alphaAnimation;

	/**
	 * Static and rewritten by every constructor, so the last ImageLoader built sets the size for
	 * all instances.
	 */
	private static int THUMBNAIL_SIZE = 32;
	private static final int stub_image_id = R.drawable.image;
	private static final int stub_video_id = R.drawable.movie;



	public ImageLoader(Context context) {
		this.context = context;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Converts 42.7 density-independent pixels to device pixels: at density 2.0 this gives 85.
		THUMBNAIL_SIZE = (int) (metrics.density * 42.7);

		fileCache = new FileCache(context);
		alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(200);
	}

	public void DisplayImage(String url, ImageView imageView, boolean isVideo) {

		Bitmap bitmap = memoryCache.get(url);
		
		if(bitmap != null) {
			
			imageView.setImageBitmap(bitmap);
			
		} else {
			if (isVideo) {
				imageView.setImageResource(stub_video_id);
			} else {
				imageView.setImageResource(stub_image_id);
			}

			if (isEnable) {
				AsyncLoader loader = loaderMap.get(url);
				// An AsyncTask runs only once, so a finished loader is replaced by a new one. A
				// pending or running one is instead retargeted to the view now showing this path,
				// as happens when list rows are recycled.
				if (loader == null || loader.getStatus() == Status.FINISHED) {
					PhotoToLoad photo = new PhotoToLoad(url, imageView);
					loader = new AsyncLoader(photo, isVideo);
					loaderMap.put(url, loader);
					loader.execute();
				} else {
					loader.changeImageView(imageView);
				}
			} else {

				// loading is paused: queue the loader until startLoad()
				AsyncLoader loader = tempLoaderMap.get(url);
				if (loader == null) {
					PhotoToLoad photo = new PhotoToLoad(url, imageView);
					loader = new AsyncLoader(photo, isVideo);
					tempLoaderMap.put(url, loader);
				} else {
					loader.changeImageView(imageView);
				}

			}

		}
	}
	
	private class PhotoToLoad {
		
		public String url;
		public ImageView imageView;
		
		public PhotoToLoad(String u, ImageView i) {
			url = u;
			imageView = i;
		}
	}

	private class AsyncLoader extends AsyncTask<String, String, Boolean> {

		private PhotoToLoad photoToLoad;
		Bitmap bmp;
		private boolean forVideo;

		AsyncLoader(PhotoToLoad p) {
			photoToLoad = p;
			forVideo = false;
		}

		AsyncLoader(PhotoToLoad p, boolean v) {
			this(p);
			forVideo = v;
		}

		protected void changeImageView(ImageView imageView) {
			this.photoToLoad.imageView = imageView;
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			// The worker thread, not the UI thread that built this loader, yields to the UI.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			if(isCancelled())
				return false;

			if (forVideo) {
				bmp = getVideoThumbnail(photoToLoad.url);
			} else {
				bmp = getImageThumbnail(photoToLoad.url);
			}

			memoryCache.put(photoToLoad.url, bmp);

			return true;

		}

		/**
		 * AsyncTask calls this on the UI thread and skips it for a cancelled task, so a cancelled
		 * load leaves the stub in place; a null bitmap also keeps the stub.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if (photoToLoad.imageView != null) {
					if (bmp != null) {
						photoToLoad.imageView.setImageBitmap(bmp);
					}
				}

				super.onPostExecute(result);
			}
		}

	}

	/**
	 * Tries the media store's micro thumbnail first, then a JPEG already in the file cache, then a
	 * sampled decode of the file. It then crops the result to a THUMBNAIL_SIZE square.
	 */
	private Bitmap getImageThumbnail(String url) {

		File f = null;
		Bitmap bmp = null;

		String[] columns = {MediaStore.Images.Media._ID};
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(
					getImageContentUri(url),
					columns, null, null, null);
			if (cursor != null) {

				// An empty cursor makes getLong throw, and the catch below sends that case to the
				// fallback path.
				cursor.moveToFirst();
				long imageId = cursor.getLong(0);
				cursor.close();


				bmp = MediaStore.Images.Thumbnails.getThumbnail(
						context.getContentResolver(),
						imageId,
						MediaStore.Images.Thumbnails.MICRO_KIND,
						null);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (bmp == null) {

			f = fileCache.getFile(url);

			if (f.length() > 0) {
				return BitmapFactory.decodeFile(f.getAbsolutePath());
			}

			try {

				int scale = 1;

				//decode image size
				BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
				onlyBoundsOptions.inJustDecodeBounds = true;
				InputStream is = new FileInputStream(new File(url));
				BitmapFactory.decodeStream(is, null, onlyBoundsOptions);
				FileUtil.closeQuietly(is);

				int widthRate = onlyBoundsOptions.outWidth / THUMBNAIL_SIZE;
				int heightRate = onlyBoundsOptions.outHeight / THUMBNAIL_SIZE;
				// The smaller ratio keeps both sides at or above THUMBNAIL_SIZE. A 4000x3000 image
				// at size 85 gives 47 and 35, so 35, which the decoder rounds down to the power of
				// two 32. Images smaller than the size give 0, which the decoder treats as 1.
				scale = Math.min(widthRate, heightRate);


				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTempStorage = new byte[36 * 1024];
				options.inJustDecodeBounds = false;
				options.inSampleSize = scale;

				bmp = BitmapFactory.decodeFile(url, options);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}

		// Center-crops to a square; the recycle option frees bmp unless bmp itself is returned.
		Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bmp, THUMBNAIL_SIZE, THUMBNAIL_SIZE,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		if (bmp != null) {
			bmp.recycle();
		}

		// f is non-null only on the decode path, so MediaStore thumbnails never reach the file
		// cache. A file that does not decode gives no thumbnail and caches nothing.
		if (f != null && thumbnail != null) {
			try {
				OutputStream os = new FileOutputStream(f);
				thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, os);
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return thumbnail;

	}

	/**
	 * Looks up the media store row whose file path equals imagePath and builds its content URI
	 * from the row id. When no row exists it inserts one for the path, registering the file with
	 * the media store, and returns the insert's URI.
	 */
	public Uri getImageContentUri(String imagePath) {
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { imagePath }, null);

		Uri result = null;

		// The cursor is closed also when the media store refuses the insert.
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				Uri baseUri = Uri.parse("content://media/external/images/media");
				result = Uri.withAppendedPath(baseUri, "" + id);
			} else {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, imagePath);
				result = context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						values);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Same cache-first order as for images, but the frame comes from ThumbnailUtils.
	 * extractThumbnail is called without the recycle option, so bmp is recycled after the cache
	 * write.
	 */
	private Bitmap getVideoThumbnail(String url) {

		Bitmap bmp;

		File f = fileCache.getFile(url);

		if (f.length() > 0) {
			return BitmapFactory.decodeFile(f.getAbsolutePath());
		}

		bmp = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MICRO_KIND);
		if (bmp == null) {
			return null;
		}

		Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bmp, THUMBNAIL_SIZE, THUMBNAIL_SIZE);

		try {
			OutputStream os = new FileOutputStream(f);
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, os);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bmp != null) {
			bmp.recycle();
		}

		return thumbnail;

	}

	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}

	/**
	 * Copies in 1 KB chunks until read returns -1 and stops quietly on any exception; neither
	 * stream is closed here.
	 */
	public void CopyStream(InputStream is, OutputStream os) {

		try {
			final int bufferSize = 1024;
			byte[] bytes = new byte[bufferSize];

			int len = -1;
			while ((len = is.read(bytes, 0, bufferSize)) != -1) {
				os.write(bytes, 0, len);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * cancel(true) interrupts each unfinished task; clearing the map makes the next DisplayImage
	 * call for any path start a new loader.
	 */
	public void cancelLoad() {
		
		Set<String> keySet = loaderMap.keySet();
		Iterator<String> iterator = keySet.iterator();
		
		AsyncLoader loader;
		
		while (iterator.hasNext()) {
			String key = iterator.next();
			loader = loaderMap.get(key);
			if (loader != null && loader.getStatus() != Status.FINISHED) {
				loader.cancel(true);
			}
		}
		
		loaderMap.clear();
	}

	public void stopLoad() {
		isEnable = false;
	}

	public void startLoad() {

		isEnable = true;

		Set<String> keySet = tempLoaderMap.keySet();
		Iterator<String> iterator = keySet.iterator();

		AsyncLoader loader;

		while (iterator.hasNext()) {
			String key = iterator.next();
			loader = tempLoaderMap.get(key);
			loaderMap.put(key, loader);
			// Each queued loader is executed here for the first time, since DisplayImage never
			// runs one while loading is stopped.
			loader.execute();
		}

		tempLoaderMap.clear();
	}

}
