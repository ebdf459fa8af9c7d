/*
 * Downloads a file over HTTP on a background thread, reporting begin, progress, success and
 * failure through a callback posted to a Handler on the constructing thread. The byte count
 * carries over between attempts. Each attempt sends a Range header from that count, so a restarted
 * download resumes where the last one stopped. While registered, a connectivity receiver restarts
 * the download whenever a network is active and no attempt is running. It is unregistered only
 * after a successful finish.
 */
package com.car.slave.activity.softupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileUtil
{

	private String downloadUrl;

	private String downloadPath;

	private boolean isDownload;

	private boolean isRegistered;

	/**
	 * Bytes already written, shared across attempts; sets the Range start and the file offset.
	 */
	private long count;

	private DownloadCallback callback;

	private Context context;

	private final NetworkReceiver receiver = new NetworkReceiver();

	/**
	 * Bound to the constructing thread's Looper, so callbacks run there in posting order.
	 */
	private final Handler mHandler = new Handler();

	public DownloadFileUtil(Context context, String url, String downloadPath,
			DownloadCallback callback)
	{
		super();
		this.context = context;
		downloadUrl = url;
		this.downloadPath = downloadPath;
		this.callback = callback;
	}

	public void download()
	{
		if (!isDownload)
		{
			// Set before the receiver is registered, so a broadcast delivered at registration sees
			// a running download and starts no second thread.
			isDownload = true;
			if (!isRegistered)
			{
				final IntentFilter intentFilter = new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION);
				context.getApplicationContext().registerReceiver(receiver,
						intentFilter);
				isRegistered = true;
			}

			new downloadApkThread().start();
		}
	}

	private void invokeDownloadBegin(final long maxLen)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.dwonloadBegin(maxLen);
			}
		});
	}

	private void invokeDownloading(final int progress)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.downloading(progress);
			}
		});
	}

	private void invokeDownloadFinish(final File file)
	{
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				callback.downloadSuccess(file);
			}
		}, 100);
	}

	private void invokeDownloadFail()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.downloadFail();
			}
		});
	}

	private class downloadApkThread extends Thread
	{
		@Override
		public void run()
		{
			InputStream inputSream = null;
			RandomAccessFile outputStream = null;
			try
			{
				URL url = new URL(downloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestProperty("User-Agent", "NetFox");
				conn.setRequestProperty("Range", "bytes=" + count + "-");
				conn.connect();
				inputSream = conn.getInputStream();

				// The file name is the URL's last 10 characters with dots removed; a URL ending in
				// "car_1.2.apk" gives "ar_12apk". A URL shorter than 10 characters throws here and
				// reports failure.
				String saveName = downloadUrl.substring(
						downloadUrl.length() - 10, downloadUrl.length());
				saveName = saveName.replace(".", "");
				File file = new File(downloadPath, saveName);

				if (!file.exists())
				{
					file.createNewFile();
				}

				outputStream = new RandomAccessFile(file, "rw");
				// Truncates the file to the bytes counted so far and writes from there, so a fresh
				// download (count 0) empties any old file of that name.
				outputStream.setLength(count);
				outputStream.seek(count);

				// Content length covers only the requested range, so the bytes already held are
				// added to get the total.
				long maxLen = count + conn.getContentLength();

				invokeDownloadBegin(maxLen);

				byte[] b = new byte[1024 * 5];
				int numread;
				int progress;
				while (true)
				{
					numread = inputSream.read(b);
					count += numread;
					// Percent of the total; 5,120 of 20,480 bytes gives 25.
					progress = (int) (count * 1f / maxLen * 100);
					invokeDownloading(progress);

					// A failure instead leaves the receiver registered, so a later network change
					// can resume from count.
					if (numread <= 0)
					{
						invokeDownloadFinish(file);
						context.getApplicationContext().unregisterReceiver(receiver);
						isRegistered = false;
						break;
					}
					outputStream.write(b, 0, numread);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				invokeDownloadFail();
			}
			finally
			{
				// Cleared after both success and failure, so the receiver may start a new attempt.
				isDownload = false;
				closeStream(outputStream, inputSream);
			}
		}
	}

	public interface DownloadCallback
	{
		public void dwonloadBegin(long maxLen);

		public void downloading(int progress);

		public void downloadSuccess(File file);

		public void downloadFail();

	}

	public class NetworkReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();// 当前的活动网络
			if (activeNetInfo != null && !isDownload)
			{
				download();// 重新启动下载线程
			}
		}
	}

	private void closeStream(Closeable... closable)
	{
		try
		{
			for (Closeable closeable : closable)
			{
				if (closeable != null)
				{
					closeable.close();
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
