/*
 * Moves or copies a list of files and folders into a destination folder on a background task,
 * showing the current file name and a percentage. For a move, each top-level item is renamed first
 * when possible. Otherwise the item is copied, recursively for folders, and for a move the source
 * is then deleted. When a target exists, the worker posts a prompt to the UI thread and sleeps
 * until the inherited flags isContinue, isAlwaysContinue and continueResult carry an answer. At
 * the end the dialog closes, the MainActivity file list is refreshed and a toast reports success,
 * cancellation or failure.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.model.HandiFile;
import net.ixmezo.apps.filemanager.model.PostObject;
import net.ixmezo.apps.filemanager.model.SizeInfo;
import net.ixmezo.apps.filemanager.util.FileUtil;

public class MoveDialog extends BlockableDialog {
	private ProgressBar moveProgressBar;
	private TextView moveDetailText;
	/**
	 * Must be a MainActivity, because onPostExecute casts it to refresh the file list.
	 */
	private Context context;
	// Set on the UI thread and read by the background task, hence volatile.
	protected volatile boolean cancelRequested = false;
	// CopyDialog sets this: no rename and no delete, so the sources stay.
	private boolean isCopy;
	
	public MoveDialog(Context context, List<HandiFile> fileList, String destDir) {
		this(context, fileList, destDir, false);
	}

	protected MoveDialog(Context context, List<HandiFile> fileList, String destDir, boolean isCopy) {
		super(context, R.layout.dialog_copy);
		
		this.context = context;
		this.isCopy = isCopy;
		
		Button cancelButton = addCancelButton(context);
		moveProgressBar = (ProgressBar) findViewById(R.id.copyProgressBar);
		moveDetailText = (TextView) findViewById(R.id.copyDetailText);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only sets the flag. The worker checks it before each top-level item, so an item
				// already being copied finishes first.
				cancelRequested = true;
			}
		});
		
		// The work starts as soon as the dialog is constructed.
		new MoveFileTask(fileList, new File(destDir)).execute();
	}
	
	private class MoveFileTask extends AsyncTask<String, PostObject, Boolean> {
		private List<HandiFile> fileList = new ArrayList<HandiFile>();
		private File destDir;
		private SizeInfo sizeInfo;
		/**
		 * Counts only the files copied through copy(); renamed items and folders themselves don't
		 * advance it.
		 */
		private int curCount; 
		// Set when the user skips a target, so that a move keeps its source.
		private boolean isSkipped;
		
		public MoveFileTask(List<HandiFile> fileList, File destDir) {
			this.fileList = fileList;
			this.destDir = destDir;
			this.sizeInfo = FileUtil.getTotalFileCountFromHandiFileList(fileList);
			this.curCount = 0;
		}
		
		@Override
		protected void onProgressUpdate(PostObject... postObjects) {
			// A progress of 0 marks an overwrite prompt. copy() increments curCount before posting
			// it, so ordinary updates are at least 1.
			if (postObjects[0].getProgress() == 0) {
				// OverWriteDialog
				new OverwriteDialog(context, MoveDialog.this, postObjects[0]).show();
			} else {
				moveDetailText.setText(postObjects[0].getFileName());
				// This is the percentage of files copied; for example, 3 of 12 gives 300 / 12 =
				// 25.
				moveProgressBar.setProgress(curCount * 100 / sizeInfo.getCount());
			}
			super.onProgressUpdate(postObjects);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			
			for(HandiFile file : fileList) {
				if (cancelRequested) {
					return false;
				}
				File srcFile = new File(file.getFullName());
				File destFile = new File(destDir + "/" + file.getName());
				// Reset for each top-level item. A skip anywhere inside that item, even deep in a
				// folder, keeps the item's whole source.
				isSkipped = false;
				
				// Move (no overwrite case). renameTo would replace an existing target unasked.
				boolean result = !isCopy && (srcFile.equals(destFile) || !destFile.exists())
						&& srcFile.renameTo(destFile);
				
				if (result) {
					continue;
				}
				
				// when moving failed, try to delete source file after copying done.
				if (srcFile.isDirectory()) {
					result = copyDirectory(srcFile, destFile);
					if (result && !isCopy && !isSkipped) {
						FileUtil.deleteFolder(srcFile);
					}
				} else {
					result = copy(srcFile, destFile);
					if (result && !isCopy && !isSkipped) {
						FileUtil.delete(srcFile);
					}
				}
				
				// The first failure stops the loop, and items already processed stay where they
				// were put.
				if (!result) {
					return false;
				}
			}
			return true;
		}
		
		public boolean copy (File srcFile, File destFile) {
			if (srcFile.getAbsolutePath().equals(destFile.getAbsolutePath())) {
				destFile = new File(FileUtil.getParentPath(destFile.getAbsolutePath()) + "/copy_" + destFile.getName());
			}
			if (destFile.exists()) {
				// Once isAlwaysContinue is set, the earlier continueResult answer is reused
				// without prompting again.
				if (!isAlwaysContinue) {
					// blocking thread while waiting for user's select for overwriting
					publishProgress(new PostObject(destFile.getName(), 0));
					while(!isContinue) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}					
					// Cleared so that the next conflict waits for a fresh answer.
					isContinue = false;
				}
				
				if (continueResult) {
					// overwrite option selected by user 
					FileUtil.delete(destFile);
				} else {
					// skip option selected by user 
					isSkipped = true;
					// Returning true counts the skip as success, so the remaining items still run.
					return true;
				}
			}
			curCount++;
			publishProgress(new PostObject(srcFile.getName(), curCount));
			// FileUtil.copy does the channel copy and closes both channels on any failure.
			return FileUtil.copy(srcFile, destFile);
		}
		
		public boolean copyDirectory(File srcDir, File destDir) {
			boolean result = false;
			
			// for paste case
			if (srcDir.getAbsolutePath().equals(destDir.getAbsolutePath())) {
				destDir = new File(FileUtil.getParentPath(destDir.getAbsolutePath()) + "/copy_" + destDir.getName());
			}
			
			// when copying dir to its own sub dir(recursive case)
			if (destDir.getAbsolutePath().startsWith(srcDir.getAbsolutePath() + "/")) {
				return result;
			}
			
			if (destDir.exists()) {
				if (!isAlwaysContinue) {
					// blocking thread while waiting for user's select for overwriting
					publishProgress(new PostObject(destDir.getName(), 0));
					while(!isContinue) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					isContinue = false;
				}
				
				// Overwriting a folder deletes the entire existing target folder first, including
				// files that exist only in the target.
				if (continueResult) {
					// overwrite option selected by user
					FileUtil.deleteFolder(destDir);
				} else {
					// skip option selected by user 
					isSkipped = true;
					return true;
				}
			}
			
			// The folder is created only when absent; after an overwrite, the folder just deleted
			// is recreated here.
			if (!destDir.exists()) {
				destDir.mkdir();
			}
			
			// Both a null listing and an empty folder count as success, leaving only the newly
			// made empty target folder.
			if (srcDir.listFiles() != null) {
				for (File file : srcDir.listFiles()) {
					File destChild = new File(destDir.getAbsoluteFile() + "/" + file.getName());
					if (file.isDirectory()) {
						result = copyDirectory(file, destChild);
					} else {
						result = copy(file, destChild);
					}
					
					// Any child failure returns at once and leaves the partly copied folder in
					// place.
					if (!result) {
						return result;
					}
				}
				result = true;
			} else {
				result = true;
			}
			return result;
		}
		
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread after the worker ends, whatever the result.
			dismiss();
			MainActivity mainActivity = (MainActivity) context;
			mainActivity.refreshLocalFileList();
			
			if (result) {
				Toast.makeText(context, 
						context.getString(R.string.successfully_done), 
						Toast.LENGTH_SHORT).show();
			} else {
				// A false result is reported as canceled only if the cancel flag was set; any
				// other false result is reported as a failure.
				if (cancelRequested) {
					Toast.makeText(context, 
							context.getString(R.string.copy_canceled), 
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, 
							context.getString(R.string.copy_failed), 
							Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	}
}
