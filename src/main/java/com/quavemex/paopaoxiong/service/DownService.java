/*
 * Runs on the IntentService worker thread, one intent at a time. It streams the file at the URL in
 * the version extra into a file named after the URL's last path segment under
 * GlobalApp.sQuavemexDir, then starts an ACTION_VIEW activity for it as an Android package. Any
 * exception while connecting or copying is logged through XvLog and ends the work before the
 * install step.
 */
package com.quavemex.paopaoxiong.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.log.XvLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（extra "version" 为下载地址），下载完成后交给系统安装
 */
public class DownService extends IntentService {

    public DownService() {
        super("DownService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileUrl = intent.getStringExtra("version");
        File dir = new File(GlobalApp.sQuavemexDir);
        dir.mkdirs();
        // FileOutputStream replaces any file of the same name left by an earlier download.
        File apk = new File(dir, Uri.parse(fileUrl).getLastPathSegment());

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(fileUrl).openConnection();
            // For error status codes HttpURLConnection throws from getInputStream, which lands in
            // the catch below.
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            XvLog.d("DownService", String.valueOf(e));
            return;
        } finally {
            // The connection is released on success and on failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }

        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // A Service is not an Activity, so starting an activity from it needs a new task.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }
}
