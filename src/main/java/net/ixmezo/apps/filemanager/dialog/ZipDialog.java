/*
 * Compresses a list of files and folders into one zip archive inside a blocking progress dialog.
 * The constructor wires the cancel button and starts ZipFileTask, whose own constructor walks
 * every selected path on the calling thread to collect relative entry names, a file count and a
 * total byte size. The background step streams each file into the archive and publishes progress
 * after each one, while the cancel flag is polled between entries. When it ends, the dialog
 * closes, a canceled or failed archive is deleted, the hosting MainActivity's local list is
 * refreshed and a toast reports the outcome.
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.ixmezo.apps.filemanager.MainActivity;
import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.model.HandiFile;
import net.ixmezo.apps.filemanager.model.PostObject;
import net.ixmezo.apps.filemanager.model.SizeInfo;
import net.ixmezo.apps.filemanager.util.FileUtil;

public class ZipDialog extends BlockableDialog{
    private ProgressBar compressProgressBar;
    private TextView compressDetailText;
    /**
     * Kept for onPostExecute, which casts it to MainActivity, so this dialog must be opened from
     * that activity.
     */
    private Context context;

    /**
     * The cancel button sets this on the UI thread, and the background loop reads it before each
     * entry, hence volatile. onPostExecute also reads it to tell a canceled run from a failed one.
     */
    protected volatile boolean cancelRequested = false;


    public ZipDialog(final Context context, List<HandiFile> fileList, String targetZipFile) {
        super(context, R.layout.dialog_copy);
        this.setTitle( context.getString(R.string.compressing_files) );
        this.context = context;

        Button cancelButton = addCancelButton(context);

        compressProgressBar = (ProgressBar) findViewById(R.id.copyProgressBar);
        compressDetailText = (TextView) findViewById(R.id.copyDetailText);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ZipDialog.this.cancelRequested = true;
            }
        });

        // The task's constructor scans the whole file tree before execute is called, so that scan
        // runs on the caller's thread, not in the background.
        new ZipFileTask(fileList, new File(targetZipFile)).execute();
    }

    private class ZipFileTask extends AsyncTask<String, PostObject, Boolean> {
        /**
         * Entry names relative to zipSrcFolderName, one per regular file found; directories get no
         * entry of their own, so an empty folder adds nothing to the archive.
         */
        private List<String> tempFileList;
        private List<HandiFile> fileList;
        /**
         * Parent folder of the archive; each entry name is a source path with this prefix and the
         * separator after it cut off.
         */
        private String zipSrcFolderName;
        private File targetZipFile;

        private SizeInfo sizeInfo;
        /**
         * Files written so far; incremented in doInBackground after each entry and read by
         * onProgressUpdate.
         */
        private int curCount;


        public ZipFileTask(List<HandiFile> fileList, File targetZipFile) {
            this.tempFileList = new ArrayList<>();

            this.fileList = fileList;
            this.targetZipFile = targetZipFile;
            zipSrcFolderName = FileUtil.getParentPath(targetZipFile.getAbsolutePath());

            sizeInfo = generateFileListFromHandiFileList();
            curCount = 0;
        }

        @Override
        protected void onPreExecute() {
            TextView compressSizeText = (TextView) findViewById(R.id.copySizeText);
            compressSizeText.setText("Total  " + FileUtil.getReadableFileSize(sizeInfo.getSize()));

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(PostObject... postObjects) {
            compressDetailText.setText(postObjects[0].getFileName());
            // Progress is by file count, not bytes: after 3 of 4 files this gives 3*100/4 = 75. A
            // count of zero never reaches here, since progress is published only after a file has
            // been written.
            compressProgressBar.setProgress(curCount*100/sizeInfo.getCount());

            super.onProgressUpdate(postObjects);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            byte[] buffer = new byte[1024];

            FileOutputStream fos = null;
            ZipOutputStream zos = null;

            try {
                fos = new FileOutputStream(targetZipFile);
                zos = new ZipOutputStream(fos);

                for (String file : tempFileList) {
                    // Checked only between files, so a large file already being copied is finished
                    // before the cancel takes effect.
                    if (cancelRequested) {
                        return false;
                    }

                    ZipEntry ze = new ZipEntry(file);
                    // putNextEntry closes any still-open previous entry, so each pass starts a
                    // fresh entry.
                    zos.putNextEntry(ze);
                    // The source path is rebuilt from the folder plus the relative name, the
                    // inverse of generateZipEntry.
                    FileInputStream in = new FileInputStream(zipSrcFolderName + File.separator + file);
                    try{
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            zos.write(buffer, 0, len);
                        }
                    }finally {
                        in.close();
                    }

                    curCount++;
                    publishProgress(new PostObject(file, 0));
                }

                zos.closeEntry();

                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                // Closing the zip stream also closes fos and writes the archive's central
                // directory; this runs on success, cancel and error alike.
                try {
                    if(zos != null)
                        zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Reached only after an IOException; onPostExecute then deletes the partial file.
            return false;
        }

        /**
         * Recursively adds every regular file under node to tempFileList and returns how many
         * files and bytes it found; a path that is neither a file nor a directory, such as one
         * that no longer exists, counts as zero.
         */
        public SizeInfo generateFileList(File node){
            int fileCount = 0;
            long fileSize = 0;

            //add file only
            if (node.isFile()) {
                System.out.println(generateZipEntry(node.getAbsolutePath()));
                tempFileList.add(generateZipEntry(node.getAbsolutePath()));

                fileCount ++;
                fileSize += node.length();
            }else if (node.isDirectory()) {
                File[] subNote = node.listFiles();
                // An unreadable folder lists as null and adds nothing.
                for (File filename : subNote == null ? new File[0] : subNote) {
                    SizeInfo sizeInfo =  generateFileList(filename);
                    fileCount += sizeInfo.getCount();
                    fileSize += sizeInfo.getSize();
                }
            }

            return new SizeInfo(fileCount, fileSize);
        }

        private String generateZipEntry(String file){
            // Example: with zipSrcFolderName /sdcard/docs, the path /sdcard/docs/a/b.txt becomes
            // a/b.txt; the cut is only right when the path starts with that folder.
            return file.substring(zipSrcFolderName.length()+1, file.length());
        }

        /**
         * Sums the recursive results of each selected item; called once from the constructor to
         * fill tempFileList and sizeInfo.
         */
        public SizeInfo generateFileListFromHandiFileList(){
            int fileCount = 0;
            long fileSize = 0;

            for ( HandiFile file : fileList){
                SizeInfo sizeInfo = generateFileList(new File(file.getFullName()));
                fileCount += sizeInfo.getCount();
                fileSize += sizeInfo.getSize();
            }

            return new SizeInfo(fileCount, fileSize);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ZipDialog.this.dismiss();
            // A canceled or failed run leaves no partial archive behind.
            if (!result) {
                targetZipFile.delete();
            }

            //refresh file list in MainActivity
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.refreshLocalFileList();

            // Success is checked before the cancel flag, so a cancel pressed after the last entry
            // was written still reports success.
            if (result) {
                Toast.makeText(context, context.getString(R.string.successfully_done), Toast.LENGTH_SHORT).show();
            } else if (cancelRequested) {
                Toast.makeText(context, context.getString(R.string.compress_canceled), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.compress_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
