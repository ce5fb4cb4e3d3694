/*
 * Caches the image at the URL given as the first argument in the image cache directory. The file
 * is named with the md5 of the URL plus the URL's text from its last dot. An existing file is not
 * fetched again, and every path returns null.
 */
package com.lordero.bus.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片并缓存到本地
 */

public class CacheImgUtils extends AsyncTask<String, Integer, File> {
    @Override
    protected File doInBackground(String... strings) {
        File file = new File(SDCard.getSDCardPath(), Constants.CACHE_IMG_PATH);
        if (!file.exists())
            file.mkdirs();
        String url = strings[0];
        String sub = url.substring(url.lastIndexOf("."));
        File f = new File(file, Tools.md5(url) + sub);
        if (!f.exists()) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    FileOutputStream fileOutputStream = new FileOutputStream(f);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    is.close();
                    fileOutputStream.close();
                    return null;
                }
            } catch (Exception e) {
                // The partial file is removed so the exists check above does not later treat it as
                // cached.
                f.delete();
                UIHelper.log("保存本地图片失败了!");
            }
        }
        return null;
    }

}
