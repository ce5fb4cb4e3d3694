/*
 * Downloads a file over HTTP on a background thread into the APK cache directory on external
 * storage, while a non-cancelable horizontal progress dialog shows the percent complete. Execute
 * it with the URL as the first argument and the target file name as the second. onPreExecute
 * builds the dialog, doInBackground streams the bytes and publishes percentages, and
 * onProgressUpdate moves the bar. onPostExecute dismisses the dialog and passes the file, or null
 * on failure, to the listener along with the download type.
 */
package com.lordero.bus.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import com.lordero.bus.utils.Constants;
import com.lordero.bus.utils.SDCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager extends AsyncTask<String, Integer, File> {
    public enum DownloadType {
        Version, Pay //版本更新，在线充值
    }

    public interface DownloadListener {
        void onPostExecute(File file, DownloadType type);
    }

    private final DownloadListener mDownloadListener;
    private final DownloadType mDownloadType;
    private final Activity mActivity;
    /**
     * Created in onPreExecute and used by onProgressUpdate and onPostExecute, so both depend on
     * onPreExecute having run first.
     */
    private ProgressDialog dialog;

    public DownloadManager(Activity mActivity, DownloadListener mDownloadListener, DownloadType mDownloadType) {
        this.mDownloadListener = mDownloadListener;
        this.mDownloadType = mDownloadType;
        this.mActivity = mActivity;
    }

    @Override
    protected void onPreExecute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialog = new ProgressDialog(mActivity, android.R.style.Theme_Material_Light_Dialog);
        else
            dialog = new ProgressDialog(mActivity);
        dialog.setIndeterminate(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.setTitle(mDownloadType == DownloadType.Version ? "版本更新" : "在线充值");
        dialog.setMax(100);
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        dialog.setProgress(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected File doInBackground(String... strings) {
        File file = new File(SDCard.getSDCardPath(), Constants.CACHE_APK_PATH);
        if (!file.exists())
            file.mkdirs();
        HttpURLConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        // A name such as ../x.apk would resolve outside the cache directory, and the
        // canonical-path check below returns null for it before any connection is opened.
        File f = new File(file, strings[1]);
        try {
            if (!f.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator))
                return null;
            URL url = new URL(strings[0]);
            connection = (HttpURLConnection) url.openConnection();
            // Any status other than 200 skips the copy and falls through to the final return null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int length = connection.getContentLength();//获取资源长度
                is = connection.getInputStream();
                os = new FileOutputStream(f);
                byte[] buffer = new byte[4096];
                long bytes = 0;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    if (isCancelled()) {
                        is.close();
                        return null;
                    }
                    bytes += len;
                    if (length > 0) {//进行进度相关的判断
                        // The math is done in long, so bytes*100 cannot overflow: 500,000 of
                        // 2,000,000 bytes gives 25. A content length of -1 (unknown) publishes no
                        // progress at all.
                        publishProgress((int) ((bytes * 100) / length));
                    }
                    os.write(buffer, 0, len);
                }
                return f;
            }
        } catch (Exception e) {
            return null;
        } finally {
            // A return in this catch replaces the result of the try block, so an error while
            // closing yields null even after a complete download.
            try {
                if (is != null) is.close();
                if (os != null) os.close();
                if (connection != null) connection.disconnect();
            } catch (Exception e) {
                return null;
            }
        }
        return null;

    }


    @Override
    protected void onPostExecute(File file) {
        dialog.dismiss();
        super.onPostExecute(file);
        mDownloadListener.onPostExecute(file, mDownloadType);
    }

}
