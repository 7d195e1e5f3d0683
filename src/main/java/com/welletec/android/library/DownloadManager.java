/*
 * Starts downloads for native code, tracks them by id in a DownloadRegistry and cancels them on
 * request. The constructor registers an activity listener that drains mResultQueue and runs every
 * queued task, so completion work runs wherever that listener is invoked.
 */
package com.welletec.android.library;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadManager
{
	DownloadRegistry		mDownloads = new DownloadRegistry();
	
	final Thread mMainThread = Thread.currentThread();
	
	ConcurrentLinkedQueue<Runnable> mResultQueue = new ConcurrentLinkedQueue<Runnable>();
	
	public DownloadManager() {
		Gateway.getActivity().listeners.add(new Runnable() {
			
			@Override
			public void run() {
				Runnable task;
				
				while ((task = mResultQueue.poll()) != null)
					task.run();

			}
		});
	}
	
	/**
	 * Returns 0 for a URL that cannot be parsed, otherwise the registry's id, which is stored on
	 * the task before start().
	 */
	@NativeUse
	private int startDownload(String url, final String cookie, String dataHeader, String contextHeader, String requestBody) {
		
		URL parsedUrl;
		try {
			parsedUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return 0;
		}
		final DownloadTask task = new DownloadTask(this, parsedUrl, cookie, dataHeader, contextHeader, requestBody);
		
		synchronized(mDownloads)
		{
			task.downloadId = mDownloads.add(task);
		}
		
		task.start();
		
		return task.downloadId;
	}

	@NativeUse
	private void cancelDownload(int downloadId) {

		DownloadTask task;
		
		// The same lock guards add, so a removed id cannot be found twice; unknown ids are
		// ignored.
		synchronized(mDownloads)
		{
			task = mDownloads.remove(downloadId);
		}
		
		if (task != null)
			task.cancel();

	}

	static native void downloadCompleted(int downloadId, int []blockSizes, byte [][]blocks);
	static native void downloadFailed(int downloadId);
}
