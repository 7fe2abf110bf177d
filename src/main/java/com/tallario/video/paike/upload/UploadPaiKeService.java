/*
 * Bound Android service for uploads. Binding reads a url extra and clears the stop and pause
 * flags; unbinding sets both flags and drops the current task. Clients receive a MyBinder, which
 * implements the upload listener callbacks with empty bodies and can clear the pause flag. The
 * flags are shared between the binder, the lifecycle methods and a background polling thread.
 */
package com.tallario.video.paike.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.tallario.video.paike.bean.ViewHolder_Video_Small;
import com.tallario.video.paike.upload.upload.UploadManager;
import com.tallario.video.paike.upload.upload.UploadTask;
import com.tallario.video.paike.upload.upload.UploadTaskListener;
import com.tallario.video.utils.LogCat;

import java.io.File;

public class UploadPaiKeService extends Service {
	private static String TAG = "MusicService";
	private UploadTask uploadTask;
	private String url;
	boolean isStopThread, isPause;

	/**
	 * Static, so one manager is shared by all service instances and can be reached without a
	 * binder.
	 */
	public static UploadManager uploadManager;

	public UploadPaiKeService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogCat.i("UploadPaiKeService", "onCreate()");
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		LogCat.i("UploadPaiKeService", "onBind()");
		isStopThread = false;
		isPause = false;
		// Each bind overwrites url with the intent's extra, which is null if the extra is absent.
		url = intent.getStringExtra("url");
		return new MyBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogCat.i(TAG, "onUnbind()");
		// Setting isStopThread ends the loop in sleepUntilStopped at its next one-second check.
		isStopThread = true;
		isPause = true;
		uploadTask = null;
		return super.onUnbind(intent);
	}

	/**
	 * Starts a thread that wakes each second and exits only after isStopThread becomes true, as
	 * onUnbind sets it.
	 */
	private void sleepUntilStopped() {

		new Thread() {
			@Override
			public void run() {
				while (!isStopThread) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

	}

	public class MyBinder extends Binder implements UploadTaskListener {
		private boolean isOneEnd = false;

		public void setOneEnd(boolean b) {
			isOneEnd = b;
		}

		/**
		 * Clears only isPause and logs; nothing else is restarted here.
		 */
		public void resume() {
			isPause = false;
			LogCat.i("MusicService", "play()");
		}

		@Override
		public void onUploadSuccess(UploadTask task, ViewHolder_Video_Small holder, File file) {

		}

		@Override
		public void onUploading(UploadTask task, ViewHolder_Video_Small holder, String hint, int progress) {

		}

		@Override
		public void onPause(UploadTask task, ViewHolder_Video_Small holder) {

		}

		@Override
		public void onError(UploadTask task, ViewHolder_Video_Small holder, int code, int id) {

		}

	}
}
