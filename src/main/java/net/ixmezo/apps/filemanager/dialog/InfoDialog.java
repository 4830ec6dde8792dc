/*
 * Shows details of one or more selected files. For a single file it fills in the name, size, date
 * and permissions directly. For a single folder or any multi-selection it starts InfoFileTask,
 * which walks the folders on a background thread. When the task finishes it writes the folder and
 * file counts and the total size into the dialog. Rows that don't apply are hidden before the task
 * starts, and the path row always shows the parent of the first entry.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.model.HandiFile;
import net.ixmezo.apps.filemanager.model.HandiFile.Type;
import net.ixmezo.apps.filemanager.util.DateUtil;
import net.ixmezo.apps.filemanager.util.FileUtil;

public class InfoDialog extends HandiDialog {
	
	private TextView sizeValueText;
	private TextView nameText;
	private Context context;
	
	public InfoDialog(Context context, List<HandiFile> fileList) {
		super(context, R.layout.dialog_info);
		setTitle(context.getString(R.string.file_info));
		
		this.context = context;
		
		sizeValueText = (TextView) findViewById(R.id.sizeValueText);
		nameText = (TextView) findViewById(R.id.nameText);
		TextView pathValueText = (TextView) findViewById(R.id.pathValueText);
		TextView dateValueText = (TextView) findViewById(R.id.dateValueText);
		TextView permissionValueText = (TextView) findViewById(R.id.permissionValueText);
		Button cancelButton = addCustomButton(context, context.getResources().getString(R.string.close));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		LinearLayout dateLayout = (LinearLayout) findViewById(R.id.dateLayout);
		LinearLayout permissionLayout = (LinearLayout) findViewById(R.id.permissionLayout);
		LinearLayout containsLayout = (LinearLayout) findViewById(R.id.containsLayout);
		// The list must hold at least one entry, because get(0) throws on an empty list; the first
		// entry also supplies the path in every case.
		HandiFile file = fileList.get(0);
		
		if (fileList.size() == 1) {
			nameText.setText(file.getName());
			if (file.getType() == Type.FOLDER) {
				new InfoFileTask(fileList, true).execute();
			}
			else {
				containsLayout.setVisibility(View.GONE);
				// Above 1024 bytes the readable size is shown together with the exact count, so
				// 2048 is shown as the readable form followed by "( 2,048 Bytes )" using the
				// default locale's grouping.
				if (file.getSize() > 1024) {
					sizeValueText.setText(
							FileUtil.getReadableFileSize(file.getSize()) 
							+ " ( " + NumberFormat.getInstance().format(file.getSize()) + " Bytes )");
				}
				else {
					sizeValueText.setText(NumberFormat.getInstance().format(file.getSize()) + " Bytes");
				}
			}
			dateValueText.setText(DateUtil.getDetailTime(file.getModifiedTime()));
			permissionValueText.setText(file.getPermissionString());
		} else {
			// With several entries, the date and permissions of one item would mislead, so those
			// rows are hidden and the name row later shows the counts instead.
			dateLayout.setVisibility(View.GONE);
			permissionLayout.setVisibility(View.GONE);
			containsLayout.setVisibility(View.GONE);
			
			new InfoFileTask(fileList, false).execute();
		}
		pathValueText.setText(FileUtil.getParentPath(file.getFullName()));
	}
	
	/**
	 * The counts accumulate across the whole list in folderCount, fileCount and totalSize. The
	 * progress and post-execute callbacks update the outer dialog's views.
	 */
	private class InfoFileTask extends AsyncTask<String, String, Boolean> {
		private List<HandiFile> fileList = new ArrayList<HandiFile>();
		private boolean isOneFolder;
		private int folderCount;
		private int fileCount;
		private long totalSize;
		
		public InfoFileTask(List<HandiFile> fileList, boolean isOneFolder) {
			this.fileList = fileList;
			this.isOneFolder = isOneFolder;
		}
		
		
		@Override
		protected void onProgressUpdate(String... values) {
			nameText.setText(values[0] + " - " 
					+ context.getResources().getString(R.string.check_file_list));
			super.onProgressUpdate(values);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			// Plain files use the size stored on the model, while folders are measured on disk by
			// calTotalFileCount, which adds to the same counters.
			for(HandiFile file : fileList) {
				if (file.getType() == Type.FOLDER) {
					// Shows which folder is being scanned in the name row until onPostExecute
					// replaces it.
					publishProgress(file.getName());
					calTotalFileCount(new File(file.getFullName()));
				} else {
					fileCount++;
					totalSize += file.getSize();
				}
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// calTotalFileCount counts every folder it walks, including the root. A folder holding
			// one subfolder and two files yields 2 folders, which the decrement turns into 1.
			if (isOneFolder) {
				// One folder don't have to count itself again
				folderCount--;
				
				nameText.setText(fileList.get(0).getName());
				TextView containsValueText = (TextView)findViewById(R.id.containsValueText);
				containsValueText.setText(folderCount + " " + 
						context.getResources().getString(R.string.folders) + ",  " + 
						fileCount + " " + 
						context.getResources().getString(R.string.files));
				
			} else {
				// In a multi-selection each selected folder counts itself, so two empty folders
				// plus one file show as 2 folders and 1 file.
				nameText.setText(folderCount + " " + 
						context.getResources().getString(R.string.folders) + ",  " 
						+ fileCount + " " + 
						context.getResources().getString(R.string.files));
			}
			
			if (totalSize > 1024) {
				sizeValueText.setText(
						FileUtil.getReadableFileSize(totalSize) 
						+ " ( " + NumberFormat.getInstance().format(totalSize) + " Bytes )");
			} else {
				sizeValueText.setText(NumberFormat.getInstance().format(totalSize) + " Bytes");
			}
		}
		
		/**
		 * Recurses depth-first. Each directory adds one to folderCount after its children, and
		 * each file adds its length. A path that is not a directory adds nothing. A null listing
		 * still counts the folder itself but none of its contents.
		 */
		public void calTotalFileCount(File dir) {
			if (dir.isDirectory()) {
				if (dir.listFiles() != null) {
					for (File file : dir.listFiles()) {
						if (file.isDirectory()) {
							calTotalFileCount(file);
						} else {
							fileCount++;
							totalSize += file.length();
						}
					}
				}
				folderCount++;
			}
		}
	}
}
