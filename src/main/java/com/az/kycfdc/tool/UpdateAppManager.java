/*
 * showDownloadDialog must run on the UI thread: it builds the dialog, then starts a worker thread
 * for download. The worker reaches the UI only through posts to the main-thread handler. The
 * volatile cancelled flag is the only state written on one thread and read on the other. On
 * success the dialog closes before install hands the file over; on failure the dialog closes and a
 * toast appears.
 */
package com.az.kycfdc.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The forced update: a dialog that downloads the new package from downloadUrl, shows its progress
 * and hands the file to the system installer. Cancelling stops the download.
 */
public class UpdateAppManager {

    private final Context context;
    private final String downloadUrl;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Volatile so the worker sees the cancel click made on the main thread.
     */
    private volatile boolean cancelled;
    private ProgressBar progressBar;
    private Dialog downloadDialog;

    public UpdateAppManager(Context context, String downloadUrl) {
        this.context = context;
        this.downloadUrl = downloadUrl;
    }

    public void showDownloadDialog() {
        // The horizontal style shows a determinate bar from 0 to 100.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        downloadDialog = new AlertDialog.Builder(context)
                .setTitle("正在下载新版本")
                .setView(progressBar)
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled = true;
                    }
                })
                .show();
        // The download blocks, so it runs on its own thread rather than the UI thread.
        new Thread(this::download).start();
    }

    private void download() {
        // A fixed name in the cache directory, so each download overwrites the previous file.
        File apk = new File(context.getCacheDir(), "update.apk");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(downloadUrl).build()).execute()) {
            // A non-2xx reply is turned into an IOException so it takes the same failure path:
            // dialog closed and a toast shown.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length, and then the bar stays at 0.
            long total = response.body().contentLength(), done = 0;
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(apk)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    // Checked once per chunk. A cancel deletes the partial file and returns
                    // without a toast, since the dialog's button has already closed it.
                    if (cancelled) {
                        apk.delete();
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    // Uses long arithmetic so done * 100 cannot overflow, e.g. 4,194,304 of
                    // 8,388,608 bytes → 50.
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    main.post(() -> progressBar.setProgress(percent));
                }
            }
            // Posted after the output stream has closed, so the installer sees the complete file.
            main.post(() -> {
                DialogUtils.closeDialog(downloadDialog);
                install(apk);
            });
        } catch (IOException e) {
            LogUtils.d("update download failed: " + e);
            main.post(() -> {
                DialogUtils.closeDialog(downloadDialog);
                android.widget.Toast.makeText(context, "下载失败，请稍后再试", android.widget.Toast.LENGTH_SHORT).show();
            });
        }
    }

    private void install(File apk) {
        // The authority is the package name plus ".fileprovider". A FileProvider with that
        // authority whose paths cover the cache directory must exist, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
