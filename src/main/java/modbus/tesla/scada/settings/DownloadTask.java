/*
 * AsyncTask that downloads one URL into a fixed file path on a background thread, showing a 0–100
 * progress dialog on the attached Settings activity. After the copy, the demo project path is
 * restored as a backup, and the pictures zip is unzipped and then deleted. On success the task
 * resets the provider database, reloads the project settings and refills the form; on failure or
 * cancel it shows an error toast. attach must run before execute, because onPreExecute builds the
 * dialog from the settings field.
 */
package modbus.tesla.scada.settings;

import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import modbus.tesla.provider.ScadaTeslaProvider;
import modbus.tesla.scada.ProjectSettings;
import modbus.tesla.scada.R;
import modbus.tesla.scada.StoragePaths;
import modbus.tesla.util.FileUtils;

final class DownloadTask extends AsyncTask {

    public DownloadTask(String path) {
        filePath = path;
    }

    private Boolean downloadFile(String... urls) {
        boolean result = true;
        // running is set in onPreExecute before the background work starts, so this check passes
        // for a task that was started through execute.
        if (running) {
            try {
                Log.v("TeslaModbusSCADA", "SettingsDownloading url=" + urls[0]);
                URL url = new URL(urls[0]);
                URLConnection urlconnection = url.openConnection();
                urlconnection.connect();
                // Each published percentage is total*100/fileLength; for example, 512 bytes read
                // of 2048 gives 25.
                int fileLength = urlconnection.getContentLength();
                // url.openStream() opens a second connection, separate from the one used above to
                // read the length.
                InputStream inputstream = new BufferedInputStream(url.openStream());
                FileUtils.ensureParentDir(filePath);
                OutputStream outputstream = new FileOutputStream(filePath);
                byte abyte0[] = new byte[1024];
                long total = 0L;
                int i;
                while ((i = inputstream.read(abyte0)) != -1) {
                    // Checked once per chunk of up to 1024 bytes, so a cancel returns false at the
                    // next read.
                    if (isCancelled())
                        return false;
                    total += i;
                    publishProgress(new Integer[] {
                            Integer.valueOf((int) ((total * 100L) / (long) fileLength))
                    });
                    outputstream.write(abyte0, 0, i);
                }
                outputstream.flush();
                outputstream.close();
                inputstream.close();
                // The target path decides what happens after the copy: for the demo project path,
                // the result is whatever restoreBackup returns.
                if (filePath.equals(StoragePaths.demoProjectPath))
                    return FileUtils.restoreBackup(filePath);
                // The pictures zip is extracted and the archive is then deleted; a failed unzip
                // returns false and leaves the file in place.
                if (filePath.equals(StoragePaths.picturesZipPath))
                    if (FileUtils.unzipFile(filePath)) {
                        File file = new File(filePath);
                        if (file.exists())
                            file.delete();
                    } else {
                        return false;
                    }
            }
            // Swallow the exceptions
            catch (Exception e) {
                // Any URL or I/O error is logged and turned into a false result instead of being
                // thrown.
                Log.e("TeslaModbusSCADA", "Settings" + e.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * The horizontal style (1) with a maximum of 100 matches the percentages published by
     * downloadFile, and the cancel listener ties dismissal to cancelling the task.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(settings);
        progressDialog.setMessage(settings.getResources().getString(R.string.downloading));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(1);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DownloadCancelListener(this));
        progressDialog.show();
    }

    /**
     * Binds the task to an activity; if a download is already running, a new progress dialog is
     * shown on that activity.
     */
    final void attach(Settings settings1) {
        settings = settings1;
        if (running)
            showProgressDialog();
    }

    @Override
    protected final Object doInBackground(Object... urls) {
        return downloadFile((String[]) urls);
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        if (settings != null) {
            running = false;
            Toast.makeText(settings, settings.getString(R.string.download_error_toast_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean myBoolean = (Boolean) obj;
        // progressDialog is used without a null check, so this path relies on onPreExecute having
        // created it.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (myBoolean) {
            // reset the provider so it picks up a restored demo project, as ImportTask does
            ContentProviderClient client = settings.getContentResolver().acquireContentProviderClient(ScadaTeslaProvider.AUTHORITY);
            ((ScadaTeslaProvider) client.getLocalContentProvider()).resetDatabase();
            // The client is released after the reset; loadSettings and fillForm then read the
            // restored data into the screen.
            client.release();
            ProjectSettings.loadSettings(settings);
            settings.fillForm();
            Toast.makeText(settings, settings.getString(R.string.download_complete_toast_message), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(settings, settings.getString(R.string.download_error_toast_message), Toast.LENGTH_LONG).show();
        }
        running = false;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
        // Set after the dialog is shown; attach reads this flag to decide whether to show the
        // dialog again.
        running = true;
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        Integer[] progress = (Integer[]) values;
        super.onProgressUpdate(progress);
        if (settings != null) {
            // At 100 percent the message switches to the extracting text, because the restore or
            // unzip step follows the copy.
            if (progress[0].intValue() == 100) {
                progressDialog.setMessage(settings.getResources().getString(R.string.extracting));
            }
            progressDialog.setProgress(progress[0]);
        }

    }

    private ProgressDialog progressDialog;
    Settings settings;
    private String filePath;
    /**
     * True from onPreExecute until the task finishes, or until it is cancelled while an activity
     * is attached; it gates both the download and the dialog re-show in attach.
     */
    private boolean running = false;
}
