/*
 * Base adapter for file lists. It keeps the activity and the shared HandiFile list for subclass
 * getView methods and, when asked, an ImageLoader whose loading can be cancelled, paused or
 * resumed.
 */
package net.ixmezo.apps.filemanager.custom;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

import net.ixmezo.apps.filemanager.model.HandiFile;
import net.ixmezo.apps.filemanager.util.ImageLoader;

public class CancelableAdapter extends ArrayAdapter<HandiFile> {
	public ImageLoader imageLoader = null;
	protected Activity activity;
	protected List<HandiFile> fileList;	
	
	public CancelableAdapter(Activity activity, List<HandiFile> fileList, boolean useImageLoader ) {
		super(activity, 0, fileList);
		
		this.activity = activity;
		this.fileList = fileList;
		// The loader exists only when useImageLoader is true; the three loading methods below need
		// an adapter built that way.
		if ( useImageLoader ) {
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}
	}	
	
	public void cancelImageLoading(){	
		imageLoader.cancelLoad();
	}	
	
	public void stopImageLoading(){	
		imageLoader.stopLoad();
	}	
	
	public void startImageLoading(){	
		imageLoader.startLoad();
	}
	
}
