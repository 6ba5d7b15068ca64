/*
 * Downloads the URL given in an intent's extras to a file or directory path, one intent at a time
 * on the IntentService worker thread. It reports each stage by broadcast: DOWNLOADING, then
 * PROGRESS, and finally DOWNLOADED, ERROR or CANCELLED. onStartCommand runs on the main thread and
 * handles a CANCEL action at once by setting volatile flags and marking the current
 * DownloadProgress done, while onHandleIntent checks those flags after downloadFile returns.
 * currentUrl, cancelled, cancelBroadcastSent and progressListener are the state these two threads
 * share.
 */
package com.mivorio.dev331365.app438468;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

	/**
	 * Replaced for each download; a cancel request and onDestroy set its done field.
	 */
	DownloadProgress progressListener;

	/**
	 * Volatile because the worker thread writes it and the main thread reads it when matching a
	 * cancel request.
	 */
	private volatile String currentUrl;
	private volatile boolean cancelled;
	/**
	 * Stops onHandleIntent from sending a second CANCELLED broadcast when onStartCommand has
	 * already sent one.
	 */
	private volatile boolean cancelBroadcastSent;

	public FileDownloader()
	{
		super("FileDownloader");
	}

	/**
	 * Downloads a file from the specified URL.
	 * @param spec the URL of the file to download.
	 * @param overwrite true to overwrite if the local file exists.
	 */
	private File downloadFile(String spec, String toUriOrPath, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite)
	{
		// Stays null when spec or the path is null, when no connection is opened, or when an
		// IOException occurs; an existing file is returned without downloading when overwrite is
		// false.
		File result = null;
        if(spec != null && toUriOrPath != null)
		{
        	File toFile = new File(toUriOrPath);
        	// When the target is a directory, the file name is guessed from the URL, so a URL
        	// ending in /track.mp3 saved into directory D becomes D/track.mp3.
        	if(toFile.isDirectory())
        	{
        		String filename = URLUtil.guessFileName(spec, null, null);
        		if(filename == null)
        			throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
        		toFile = new File(toFile, filename);
        	}
        	
        	// Return the file if it exists and we're not overwriting it.
        	if(!overwrite && toFile.exists())
        		return toFile;

        	// Acquire a Wifi lock.
	        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        // The lock keeps Wi-Fi on during the transfer. It is not reference counted, so one
	        // release frees it; if acquire throws UnsupportedOperationException, the download goes
	        // on without the lock.
	        WifiManager.WifiLock wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
	        try {
		        if(wifiLock != null)
		        {
		        	wifiLock.setReferenceCounted(false);
			        try
			        {
			        	wifiLock.acquire();
			        }
			        catch(UnsupportedOperationException e)
			        {
			        	e.printStackTrace();
			        }
		        }

        		String asPath = toFile.getAbsolutePath();
            	// Notify download started.
        		Intent broadcast = new Intent();
	            broadcast.setAction("com.mivorio.dev331365.app438468.FileDownloader.broadcast.DOWNLOADING");
	            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	            broadcast.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", spec);
	            broadcast.putExtra("com.mivorio.dev331365.app438468.extra.TO_PATH", asPath);
	            // Broadcast the Intent.
	            sendBroadcast(broadcast);
				
				// A new listener for each download, stored in the field so that a cancel on the
				// main thread can reach it.
				progressListener = new DownloadProgress(this, spec);
				DownloadProgress listener = progressListener;

				if(spec == null)
					throw new IllegalArgumentException("spec cannot be null");

	            HttpURLConnection conn = HttpDownloader.open(spec, acceptHeader, null, 30000, 60000);
				if(conn != null)
				{

					// A matching content type throws FileNotFoundException, which is an
					// IOException, so the catch below broadcasts ERROR and the method returns
					// null.
					if(unacceptableMimeTypes != null && HttpDownloader.hasContentType(conn, unacceptableMimeTypes))
					{
						throw new FileNotFoundException("Unacceptable content-type.");
					}
					else
					{
						HttpDownloader.download(conn, toFile, listener);
						result = toFile;
					}
				}
			} catch (IOException e) {
				// Only IOException is caught here; the IllegalArgumentException for an unknown
				// file name is thrown before this try block.
				e.printStackTrace();

				// Broadcast the error.
				broadcastError(spec, e.getMessage());
			}
			finally
			{
		        // Runs on success, failure and exception alike, so the lock is released on every
		        // path out of the try block.
		        if(wifiLock != null && wifiLock.isHeld())
		        	wifiLock.release();
			}
		}
		return result;
	}
	
	private void broadcastCancelled(String uri)
	{
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev331365.app438468.FileDownloader.broadcast.CANCELLED");
        broadcast.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", uri);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Broadcast the Intent.
        sendBroadcast(broadcast);
	}
	
	private void broadcastError(String uri, String errorMessage)
	{
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev331365.app438468.FileDownloader.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", uri);
		broadcast.putExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE", errorMessage);
		// Broadcast the Intent.
		sendBroadcast(broadcast);
	}

	/**
	 * Package-visible and not called within this class; each broadcast carries the bytes received
	 * so far and the total.
	 */
	final void broadcastProgress(String uri, long progressBytes, long totalBytes)
	{
	    Intent broadcast = new Intent();
	    
        broadcast.setAction("com.mivorio.dev331365.app438468.FileDownloader.broadcast.PROGRESS");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", uri);
        broadcast.putExtra("com.mivorio.dev331365.app438468.extra.PROGRESS_BYTES", progressBytes);
        broadcast.putExtra("com.mivorio.dev331365.app438468.extra.TOTAL_BYTES", totalBytes);
        
        sendBroadcast(broadcast);		
	}

	@Override
	public void onDestroy() {
		// Sets the same flags as a CANCEL request, but sends no broadcast.
		cancelled = true;
		if(progressListener != null)
			progressListener.done = true;
		super.onDestroy();
	}

	/**
	 * Download a file indicated by the incoming Intent.
	 * @param intent The incoming command.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Get the URL to download.
		currentUrl = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FROM_URI");

		String toPath = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev331365.app438468.extra.UNACCEPTABLE_MIME_TYPES");
		// Overwrite defaults to true when the extra is missing.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev331365.app438468.extra.OVERWRITE", true);
		if(currentUrl != null && toPath != null)
		{
			File downloaded = downloadFile(currentUrl, toPath, acceptHeader, unacceptableMimeTypes, overwrite);

			// Cancellation is checked before success, so a download that finishes after a cancel
			// still reports CANCELLED, not DOWNLOADED.
			if(cancelled)
			{
				if(!cancelBroadcastSent)
					broadcastCancelled(currentUrl);
			}
			else if(downloaded != null)
			{
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false);
				String from = currentUrl;
				String toPath2 = downloaded.getAbsolutePath();
				Intent broadcast = new Intent();
	            broadcast.setAction("com.mivorio.dev331365.app438468.FileDownloader.broadcast.DOWNLOADED");
	            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	            broadcast.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", from);
				broadcast.putExtra("com.mivorio.dev331365.app438468.extra.TO_PATH", toPath2);
				broadcast.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", autoplay);
				// Broadcast the Intent.
				sendBroadcast(broadcast);
			}
		}
		else
		{
			// Broadcast the error.
			broadcastError(currentUrl, getString(R.string.error_invalid_parameters));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Get the action and handle it.
		if(intent != null)
		{
			String action = intent.getAction();
			if(action != null)
			{
				// This runs on the main thread, so it can stop the download in progress; the
				// intent is still passed to super below, which queues it for onHandleIntent.
				if(action.equals("com.mivorio.dev331365.app438468.FileDownloader.action.CANCEL"))
				{
					// If no URI is given, cancel whatever is being downloaded.
					String toCancel = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FROM_URI"); // URL to cancel
					// A missing URI cancels the current download, an empty one cancels nothing,
					// and any other value must equal currentUrl: a request for URL B while URL A
					// is downloading is ignored.
					if(toCancel == null || (toCancel.length() > 0 && toCancel.equals(currentUrl)))
					{
						cancelBroadcastSent = true;
						cancelled = true;
						if(progressListener != null)
							progressListener.done = true;
						broadcastCancelled(currentUrl);
						stopSelf();
					}
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
