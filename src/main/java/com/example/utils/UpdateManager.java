/*
 * Offers an update in a two-button dialog, downloads an APK into the app's files directory on a
 * background thread when the user accepts, and then hands the file to the system installer.
 * showNoticeDialog leads to showDownloadDialog, which builds the progress dialog and starts
 * downloadApkThread. The thread writes the file and sends DOWNLOAD or DOWNLOAD_FINISH to mHandler,
 * which either moves the bar or dismisses the dialog and calls installApk. The thread and the
 * dialogs share progress and cancelUpdate, and mProgress and mDownloadDialog must be set before
 * the thread starts.
 */
package com.example.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.example.utilview.UrlHelp;
import com.example.ypk.R;

/**
 * 软件更新：提示有新版本，下载新的apk到程序文件目录并交给系统安装
 */
public class UpdateManager {
	private static final int DOWNLOAD = 1; // 下载中
	private static final int DOWNLOAD_FINISH = 2; // 下载完成
	private static final String APK_URL = UrlHelp.WEB_URL2 + "/apk/ypk.apk";
	private static final String APK_NAME = "ypk.apk";

	private Context mContext;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private int progress;
	/**
	 * Volatile because the cancel button sets it on the UI thread while the download thread reads
	 * it before every chunk.
	 */
	private volatile boolean cancelUpdate = false;

	/**
	 * A Handler built without a Looper argument runs on the looper of the thread that creates this
	 * UpdateManager, so the progress bar and dialog are changed there and never on the download
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 提示更新：立即更新或以后再说
	 */
	public void showNoticeDialog(String message) {
		new AlertDialog.Builder(mContext)
				.setTitle("软件更新")
				.setMessage(message)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle("正在更新")
				.setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancelUpdate = true;
					}
				})
				.show();
		// Started only after show() has returned, so mProgress and mDownloadDialog exist before
		// the first message reaches mHandler.
		new downloadApkThread().start();
	}

	/**
	 * 后台下载apk，进度通过mHandler更新
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(APK_URL).openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(new File(mContext.getFilesDir(), APK_NAME));
				int count = 0;
				byte buf[] = new byte[1024];
				int numread;
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// This is the percent of Content-Length read so far, computed in float so the
					// ratio is not cut to 0. For example, 51200 of 204800 bytes gives 0.25 * 100 =
					// 25.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
				fos.close();
				is.close();
				conn.disconnect();
				// A cancelled download sends no finish message, so the dialog is not dismissed
				// from here and nothing is installed.
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void installApk() {
		// Builds the same path the thread wrote to, so the installer gets the file that was just
		// downloaded.
		File apkfile = new File(mContext.getFilesDir(), APK_NAME);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
