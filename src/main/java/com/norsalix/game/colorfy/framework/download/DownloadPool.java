/*
 * Downloads a set of URL-to-path entries, running at most ten at once and skipping any whose
 * target file already exists. The constructor turns the map into DownloadTask entries in
 * pendingTasks. startDownloads splits them into activeTasks and waitingTasks and starts each
 * active task on its own thread. Every downloader result is posted to the Handler created with the
 * pool, so onTaskFinished runs on that handler's thread, promotes the next waiting task, and
 * reports through PoolListener once all tasks are done or at the first failure.
 */
package com.norsalix.game.colorfy.framework.download;

import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.vallara.common.utils.RequestError;

public class DownloadPool {

	private final String tag = "CGFilePool";
	/**
	 * With 13 tasks, startDownloads makes the first 10 active and queues 3, and each finished task
	 * lets one queued task start.
	 */
	private static final Integer MAX_CONCURRENT_DOWNLOADS = 10;
	private int finishedCount;
	private PoolListener listener;
	/**
	 * Becomes false at the first failed task and never resets.
	 */
	private boolean allSucceeded = true;

	/**
	 * Binds to the looper of the thread that constructs the pool, so the pool must be built on a
	 * thread that has one.
	 */
	private Handler handler = new Handler();

	private List<DownloadTask> waitingTasks;
	private List<DownloadTask> activeTasks;
	/**
	 * Holds every task for the whole run, and its size is the total that onTaskFinished counts up
	 * to.
	 */
	private List<DownloadTask> pendingTasks;

	/**
	 * Constructor for download pool.
	 *
	 * @param modifiedInfo the files to download.
	 * @key url
	 * @value file path
	 */
	public DownloadPool(HashMap<String, String> modifiedInfo) {
		waitingTasks = new ArrayList<>();
		activeTasks = new ArrayList<>();
		pendingTasks = new ArrayList<>();

		for (String url : modifiedInfo.keySet()) {
			String filePath = modifiedInfo.get(url);
			if (TextUtils.isEmpty(filePath)) {
				filePath = com.tormerio.b.a.a_2.a(url);
			}
			// Existing files get no task, so they never count toward the total.
			if (!new File(filePath).exists()) {
				DownloadTask task = new DownloadTask(url, filePath);
				pendingTasks.add(task);
			}
		}
	}

	public void startDownloads() {
		// When every file already exists, success is reported at once, but only if setListener was
		// called first.
		if (pendingTasks == null || pendingTasks.isEmpty()) {
			if (listener != null) {
				listener.onFinished(true);
			}
			return;
		}
		for (int i = 0; i < pendingTasks.size(); i++) {
			if (i < MAX_CONCURRENT_DOWNLOADS) {
				activeTasks.add(pendingTasks.get(i));
			} else {
				waitingTasks.add(pendingTasks.get(i));
			}
		}
		for (int i = 0; i < activeTasks.size(); i++) {
			Thread task = new Thread(activeTasks.get(i));
			task.start();
		}
	}

	public void cancelAll() {
		for (DownloadTask task : pendingTasks) {
			task.downloader.cancel();
		}
		listener = null;
		pendingTasks.clear();
		activeTasks.clear();
		waitingTasks.clear();
	}

	/**
	 * Runs on the handler's thread, so the counters and lists are only changed there.
	 */
	private void onTaskFinished(DownloadTask task, boolean success) {
		finishedCount++;
		allSucceeded = allSucceeded && success;
		// A single failure ends the whole pool and reports false without waiting for the other
		// tasks.
		if (finishedCount == pendingTasks.size() || !allSucceeded) {
			if (listener != null) {
				listener.onFinished(allSucceeded);
				cancelAll();
			}
			return;
		}
		activeTasks.remove(task);
		// Promotes only the oldest waiting task, keeping the number of running tasks at the limit.
		if (waitingTasks.size() > 0 && activeTasks.size() < MAX_CONCURRENT_DOWNLOADS) {
			DownloadTask newTask = waitingTasks.get(0);
			activeTasks.add(newTask);
			waitingTasks.remove(newTask);

			Thread t = new Thread(newTask);
			t.start();
		}
	}

	public void setListener(PoolListener listener) {
		this.listener = listener;
	}

	public interface PoolListener {
		void onFinished(boolean finished);
	}

	private class DownloadTask implements Runnable {
		private ResourceDownloader downloader;
		private String url;
		private String localPath;

		DownloadTask(String url, String localPath) {
			this.url = url;
			this.localPath = localPath;
			downloader = new ResourceDownloader(this.url, this.localPath);
			downloader.setListener(new ResourceDownloader.DownloadListener() {
				@Override
				public void onDownloadFinished(boolean modified) {
					// an unchanged file counts as a successful download
					handler.post(new Runnable() {
						@Override
						public void run() {
							onTaskFinished(DownloadTask.this, true);
						}
					});
				}

				@Override
				public void onDownloadError(RequestError error) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onTaskFinished(DownloadTask.this, false);
						}
					});
				}
			});
		}

		@Override
		public void run() {
			downloader.start();
		}
	}
}
