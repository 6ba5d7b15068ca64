/*
 * Runs the audio download cache as an Android service. It keeps a map of entries keyed by URL,
 * accepts commands through onStartCommand, and hands the slow work to the FileDownloader,
 * AudioCacheSaver and AudioCacheLoader services. Their results come back as broadcasts to three
 * receivers registered in onCreate; these update the shared fields and re-announce events under
 * AudioCache.broadcast actions. loading/loadingName and saving/savingName track the load and save
 * in flight, loadedName names the file the current map came from, and pendingName holds a file to
 * load once the current save ends.
 */
package com.mivorio.dev331365.app438468;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService
  extends Service
  implements PendingTask
{
  /**
   * The live cache map, typed by its interface. The loader receiver replaces it wholesale and
   * onDestroy sets it to null, which is why the delegating methods check it first.
   */
  PendingTask cache;
  /**
   * Name of the cache file the current map was loaded from. It stays empty until a load succeeds;
   * requestItem compares against it and onDestroy saves to it.
   */
  String loadedName = "";
  boolean loading;
  private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
  private final Handler handler;
  /**
   * Null until onCreate sets it to empty. startLoad refuses a name equal to it, so the same file
   * is not loaded twice at once, and the loader receiver accepts results only for this name.
   */
  String loadingName;
  boolean saving;
  private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
  /**
   * Null until onCreate sets it to empty. startSave refuses a name equal to it, and the saver
   * receiver accepts results only for this name.
   */
  String savingName;
  /**
   * File to load once the running save of loadedName finishes. requestItem sets it and the saver
   * receiver consumes it.
   */
  String pendingName = "";
  private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
  CacheCallback callback;
  
  public AudioCacheService()
  {
    this.handler = new Handler();
    this.cache = new AudioCacheMap();
  }
  
  final void broadcastDeleted(String url, String path)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev331365.app438468.AudioCache.broadcast.DELETED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", url);
    intent.putExtra("com.mivorio.dev331365.app438468.extra.TO_PATH", path);
    sendBroadcast(intent);
  }
  
  final void broadcastDownloaded(String url, String path, boolean autoplay)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev331365.app438468.AudioCache.broadcast.DOWNLOADED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", url);
    intent.putExtra("com.mivorio.dev331365.app438468.extra.TO_PATH", path);
    intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", autoplay);
    sendBroadcast(intent);
  }
  
  final void broadcastDownloading(String url, String path)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev331365.app438468.AudioCache.broadcast.DOWNLOADING");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", url);
    intent.putExtra("com.mivorio.dev331365.app438468.extra.TO_PATH", path);
    sendBroadcast(intent);
  }
  
  /**
   * broadcastError, broadcastErrorMessage and broadcastFileError share one ERROR action and differ
   * only in their extras. Here FILE is empty, which marks the generic case.
   */
  final void broadcastError()
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev331365.app438468.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev331365.app438468.extra.FILE", "");
    sendBroadcast(intent);
  }
  
  final void broadcastErrorMessage(String file, String errorMessage)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev331365.app438468.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev331365.app438468.extra.ERROR_MESSAGE", errorMessage);
    intent.putExtra("com.mivorio.dev331365.app438468.extra.FILE", file);
    sendBroadcast(intent);
  }
  
  final void broadcastFileError(String file)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev331365.app438468.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev331365.app438468.extra.FILE", file);
    sendBroadcast(intent);
  }
  
  /**
   * The state is sent as its enum name, so a listener can rebuild it with CacheState.valueOf.
   */
  final void broadcastStatusChange(String file, CacheState state)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev331365.app438468.AudioCache.broadcast.STATUS_CHANGE");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev331365.app438468.extra.STATUS", state.name());
    intent.putExtra("com.mivorio.dev331365.app438468.extra.FILE", file);
    sendBroadcast(intent);
  }
  
  final void broadcastSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev331365.app438468.AudioCache.broadcast.SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev331365.app438468.extra.FILENAME", fileName);
    sendBroadcast(intent);
  }
  
  final void broadcastLoaded(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev331365.app438468.AudioCache.broadcast.LOADED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev331365.app438468.extra.FILENAME", fileName);
    sendBroadcast(intent);
  }
  
  final void broadcastCancelled(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev331365.app438468.AudioCache.broadcast.CANCELLED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev331365.app438468.extra.FILENAME", fileName);
    sendBroadcast(intent);
  }
  
  /**
   * The interface methods from here on forward to the map. With no map they answer false, an empty
   * string, CacheItem.empty() or NONE, and setters do nothing.
   */
  @Override
  public final boolean contains(String url)
  {
    boolean result = false;
    if (this.cache != null) {
      result = this.cache.contains(url);
    }
    return result;
  }
  
  @Override
  public final String createTempPath(String url)
  {
    String path = "";
    if (this.cache != null) {
      path = this.cache.createTempPath(url);
    }
    return path;
  }
  
  /**
   * Returns true when the request is handled, either by reporting the file as already cached or by
   * handing it to FileDownloader. Returns false for a null map, a null or empty URL, or unwritable
   * external storage.
   */
  public final boolean download(String url, boolean overwrite, boolean autoplay)
  {
    if ((this.cache != null) && (url != null) && (url.length() > 0))
    {
      // a file that is already on disk is reported instead of downloaded again
      if ((!overwrite) && (this.cache.isCached(url)))
      {
        String path = this.cache.getFilePath(url);
        // An entry marked cached whose file has vanished falls through and is downloaded again.
        if (new File(path).exists())
        {
          this.cache.setStatus(url, CacheState.READY);
          Intent intent = new Intent();
          intent.setAction("com.mivorio.dev331365.app438468.AudioCache.broadcast.ALREADY_IN_CACHE");
          intent.addCategory("android.intent.category.DEFAULT");
          intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", url);
          intent.putExtra("com.mivorio.dev331365.app438468.extra.TO_PATH", path);
          intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", autoplay);
          sendBroadcast(intent);
          return true;
        }
      }
      if (FileUtils.isExternalStorageWritable())
      {
        // The entry starts as QUEUED; the downloader receiver moves it on as FileDownloader
        // broadcasts arrive.
        this.cache.setStatus(url, CacheState.QUEUED);
        // The cache directory is created before the download so that the target path has a parent
        // directory.
        new File(this.cache.getDirectory()).mkdirs();
        String tempPath = this.cache.createTempPath(url);
        // The entry's path is set before the downloader starts, and TO_PATH is then read back from
        // the entry.
        this.cache.setPath(url, tempPath);
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", url);
        intent.putExtra("com.mivorio.dev331365.app438468.extra.TO_PATH", this.cache.getFilePath(url));
        intent.putExtra("com.mivorio.dev331365.app438468.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", autoplay);
        // The downloader always gets OVERWRITE false. The overwrite argument only decides whether
        // the already-cached shortcut above is tried.
        intent.putExtra("com.mivorio.dev331365.app438468.extra.OVERWRITE", false);
        ArrayList<String> unacceptableTypes = new ArrayList<String>();
        unacceptableTypes.add("text/html");
        intent.putStringArrayListExtra("com.mivorio.dev331365.app438468.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
        startService(intent);
        return true;
      }
    }
    return false;
  }
  
  /**
   * Returns false only when a precondition fails: no map, an empty URL, unwritable storage or an
   * uncached entry. An entry whose path is empty still returns true, with nothing changed.
   */
  public final boolean deleteItem(String url)
  {
    boolean result = true;
    if ((this.cache != null) && (url != null) && (url.length() > 0) && (FileUtils.isExternalStorageWritable()) && (this.cache.isCached(url)))
    {
      String path = this.cache.getFilePath(url);
      if ((path != null) && (path.length() > 0))
      {
        // An existing file is handed to FileDeleteTask together with a DeleteCallback holding the
        // URL and path. A file that is already gone is just marked unavailable and READY.
        if (new File(path).exists())
        {
          new FileDeleteTask(new DeleteCallback(this, url, path)).execute(new String[] { path });
        }
        else
        {
          this.cache.setAvailable(url, false);
          this.cache.setStatus(url, CacheState.READY);
        }
      }
    }
    else
    {
      result = false;
    }
    return result;
  }
  
  /**
   * deleteCachedFile, setCached and setState are other names for deleteItem, setAvailable and
   * setStatus.
   */
  public final boolean deleteCachedFile(String url)
  {
    return deleteItem(url);
  }
  
  public final void setCached(String url, boolean available)
  {
    setAvailable(url, available);
  }
  
  public final void setState(String url, CacheState state)
  {
    setStatus(url, state);
  }
  
  @Override
  public final String getDirectory()
  {
    String directory = "";
    if (this.cache != null) {
      directory = this.cache.getDirectory();
    }
    return directory;
  }
  
  @Override
  public final String getFileName(String url)
  {
    String fileName = "";
    if (this.cache != null) {
      fileName = this.cache.getFileName(url);
    }
    return fileName;
  }
  
  @Override
  public final String getFilePath(String url)
  {
    String path = "";
    if (this.cache != null) {
      path = this.cache.getFilePath(url);
    }
    return path;
  }
  
  /** The names the screens use for getFilePath. */
  public final String getCachedFilePath(String url)
  {
    return getFilePath(url);
  }
  
  public final String getCacheFilePath(String url)
  {
    return getFilePath(url);
  }
  
  public final String getCachePath(String url)
  {
    return getFilePath(url);
  }
  
  @Override
  public final CacheItem getItem(String url)
  {
    CacheItem item;
    if (this.cache != null) {
      item = this.cache.getItem(url);
    } else {
      item = CacheItem.empty();
    }
    return item;
  }
  
  @Override
  public final CacheState getStatus(String url)
  {
    CacheState state = CacheState.NONE;
    if (this.cache != null) {
      state = this.cache.getStatus(url);
    }
    return state;
  }
  
  @Override
  public final boolean isCached(String url)
  {
    boolean result = false;
    if (this.cache != null) {
      result = this.cache.isCached(url);
    }
    return result;
  }
  
  @Override
  public IBinder onBind(Intent intent)
  {
    // Each bind gets a new WeakBinder wrapping this service.
    return new WeakBinder(this);
  }
  
  @Override
  public void onCreate()
  {
    // The map made in the constructor is kept; a new one replaces it only if it is null or the
    // shared AudioCacheMap.EMPTY.
    if ((this.cache == null) || (this.cache == AudioCacheMap.EMPTY)) {
      this.cache = new AudioCacheMap();
    }
    this.cache.setCallback(new CacheListener(this));
    IntentFilter filter;
    // Each receiver is created and registered only while its field is null, and onDestroy clears
    // the fields after unregistering.
    if (this.downloaderReceiver == null)
    {
      filter = new IntentFilter("com.mivorio.dev331365.app438468.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev331365.app438468.FileDownloader.broadcast.DOWNLOADING");
      filter.addAction("com.mivorio.dev331365.app438468.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev331365.app438468.FileDownloader.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
      if (this.downloaderReceiver != null) {
        registerAppReceiver(this.downloaderReceiver, filter);
      }
    }
    if (this.saverReceiver == null)
    {
      filter = new IntentFilter("com.mivorio.dev331365.app438468.AudioCacheSaver.broadcast.SAVED");
      filter.addAction("com.mivorio.dev331365.app438468.AudioCacheSaver.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev331365.app438468.AudioCacheSaver.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
      if (this.saverReceiver != null)
      {
        registerAppReceiver(this.saverReceiver, filter);
        // Once its receiver is registered, the save state starts clear, and savingName becomes
        // empty instead of null.
        this.saving = false;
        this.savingName = "";
      }
    }
    if (this.loaderReceiver == null)
    {
      filter = new IntentFilter("com.mivorio.dev331365.app438468.AudioCacheLoader.broadcast.LOADED");
      filter.addAction("com.mivorio.dev331365.app438468.AudioCacheLoader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev331365.app438468.AudioCacheLoader.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
      if (this.loaderReceiver != null)
      {
        registerAppReceiver(this.loaderReceiver, filter);
        this.loading = false;
        this.loadingName = "";
      }
    }
  }
  
  private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
  {
    // From API 33 the flag form is used with RECEIVER_NOT_EXPORTED, so that only broadcasts from
    // this app reach the receivers. Older versions lack that overload.
    if (Build.VERSION.SDK_INT >= 33) {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(receiver, filter);
    }
  }
  
  @Override
  public void onDestroy()
  {
    // The receivers are unregistered before the map is cleared, so no late broadcast can reach a
    // null cache.
    if (this.downloaderReceiver != null)
    {
      unregisterReceiver(this.downloaderReceiver);
      this.downloaderReceiver = null;
    }
    if (this.saverReceiver != null)
    {
      unregisterReceiver(this.saverReceiver);
      this.saverReceiver = null;
      this.saving = false;
      this.savingName = "";
    }
    if (this.loaderReceiver != null)
    {
      unregisterReceiver(this.loaderReceiver);
      this.loaderReceiver = null;
      this.loading = false;
      this.loadingName = "";
    }
    // The map is saved to loadedName before it is dropped, because startSave needs a non-null
    // cache; an empty loadedName skips the save. The saver receiver is already unregistered, so
    // the result of this save is not handled here.
    startSave(this.loadedName);
    if (this.cache != null) {
      this.cache.setCallback(null);
    }
    this.cache = null;
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Dispatches on the action. SAVE_CACHE and LOAD_CACHE fall back to a default file name when
    // FILENAME is missing or empty. DOWNLOAD and DELETE read FROM_URI. START, SET_ITEM and any
    // other action do nothing.
    String action = intent.getAction();
    if (!action.equals("com.mivorio.dev331365.app438468.AudioCache.action.START"))
    {
      if (action.equals("com.mivorio.dev331365.app438468.AudioCache.action.SAVE_CACHE"))
      {
        String fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FILENAME");
        if ((fileName == null) || (fileName.length() == 0)) {
          fileName = "com.mivorio.dev331365.app438468_cache.dat";
        }
        startSave(fileName);
      }
      else if (action.equals("com.mivorio.dev331365.app438468.AudioCache.action.LOAD_CACHE"))
      {
        String fileName = intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FILENAME");
        if ((fileName == null) || (fileName.length() == 0)) {
          fileName = "com.mivorio.dev331365.app438468_cache.dat";
        }
        startLoad(fileName);
      }
      else if (!action.equals("com.mivorio.dev331365.app438468.AudioCache.action.SET_ITEM"))
      {
        if (action.equals("com.mivorio.dev331365.app438468.AudioCache.action.DOWNLOAD"))
        {
          download(intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev331365.app438468.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev331365.app438468.extra.AUTOPLAY", false));
        }
        else if (action.equals("com.mivorio.dev331365.app438468.AudioCache.action.DELETE"))
        {
          deleteItem(intent.getStringExtra("com.mivorio.dev331365.app438468.extra.FROM_URI"));
        }
      }
    }
    // 2 is Service.START_NOT_STICKY, so the system does not recreate the service after killing it
    // unless new start intents are pending.
    return 2;
  }
  
  @Override
  public final void setAvailable(String url, boolean available)
  {
    if (this.cache != null) {
      this.cache.setAvailable(url, available);
    }
  }
  
  @Override
  public final void setCallback(CacheCallback callback)
  {
    this.callback = callback;
  }
  
  @Override
  public final void setItemState(String url, int progress, CacheState state)
  {
    if (this.cache != null) {
      this.cache.setItemState(url, progress, state);
    }
  }
  
  @Override
  public final void setPath(String url, String path)
  {
    if (this.cache != null) {
      this.cache.setPath(url, path);
    }
  }
  
  @Override
  public final void setProgress(String url, int progress)
  {
    if (this.cache != null) {
      this.cache.setProgress(url, progress);
    }
  }
  
  @Override
  public final void setStatus(String url, CacheState state)
  {
    if (this.cache != null) {
      this.cache.setStatus(url, state);
    }
  }
  
  final void startLoad(String fileName)
  {
    // Starts AudioCacheLoader for fileName and records the name in loadingName. A null or empty
    // name, a null map, or a name already loading is ignored. A different name may start while
    // another load runs, and the older load's result is then ignored by the receiver.
    if ((fileName != null) && (fileName.length() > 0) && (this.cache != null) && (!fileName.equals(this.loadingName)))
    {
      Intent intent = new Intent(this, AudioCacheLoader.class);
      intent.putExtra("com.mivorio.dev331365.app438468.extra.FILENAME", fileName);
      this.loading = true;
      this.loadingName = fileName;
      startService(intent);
      if (fileName.equals(this.pendingName)) {
        this.pendingName = "";
      }
    }
  }
  
  public final void requestItem(String fileName)
  {
    // Makes fileName the active cache file. With nothing loaded, it loads at once. If it differs
    // from loadedName, the current map is saved first. If it already is loadedName, any queued
    // switch is dropped.
    if ((fileName == null) || (fileName.length() <= 0)) {
      return;
    }
    if ((this.loadedName == null) || (this.loadedName.length() == 0))
    {
      startLoad(fileName);
    }
    else if (!fileName.equals(this.loadedName))
    {
      // the current cache is saved first; the saver receiver then loads the pending one
      this.pendingName = fileName;
      startSave(this.loadedName);
    }
    else
    {
      // Asking again for the loaded file cancels an earlier queued switch, so the save in progress
      // is not followed by a load.
      this.pendingName = "";
    }
  }
  
  private void startSave(String fileName)
  {
    // Sends the whole map and the target name to AudioCacheSaver. A save of the name already being
    // saved is refused. A different name may start, and the receiver then honours only the most
    // recent one.
    if ((fileName != null) && (fileName.length() > 0) && (this.cache != null) && (!fileName.equals(this.savingName)))
    {
      Intent intent = new Intent(this, AudioCacheSaver.class);
      intent.putExtra("com.mivorio.dev331365.app438468.extra.AUDIO_CACHE", (AudioCacheMap) this.cache);
      intent.putExtra("com.mivorio.dev331365.app438468.extra.FILENAME", fileName);
      this.saving = true;
      this.savingName = fileName;
      startService(intent);
    }
  }
  
  @Override
  public boolean onUnbind(Intent intent)
  {
    // Returning true makes the system call onRebind when clients bind again.
    return true;
  }
  
  public final void cancelDownload(String url)
  {
    if ((this.cache == null) || (url == null) || (url.length() <= 0)) {
      return;
    }
    // Only a DOWNLOADING entry gets a CANCEL action sent to FileDownloader; a QUEUED or other
    // entry is left as it is. The status changes only when the downloader's CANCELLED broadcast
    // reaches the receiver.
    CacheState state = this.cache.getStatus(url);
    if (state != CacheState.QUEUED)
    {
      if (state == CacheState.DOWNLOADING)
      {
        Intent intent = new Intent("com.mivorio.dev331365.app438468.FileDownloader.action.CANCEL");
        intent.setClass(this, FileDownloader.class);
        intent.putExtra("com.mivorio.dev331365.app438468.extra.FROM_URI", url);
        startService(intent);
      }
    }
  }
}
