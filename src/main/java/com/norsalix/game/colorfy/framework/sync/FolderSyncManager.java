/*
 * Keeps a local folder in step with an index.json published under an http(s) URL or inside the
 * app's assets. Both paths compare the new index's flattened "Resource" entries against the local
 * copy in computeModifiedFiles, then copy or unzip the changed entries through syncFiles and
 * transferFile. A remote sync works in two phases: downloadRemoteIndex stages the index and the
 * changed files in a temp folder and saves their names in shared preferences, and a later
 * syncFolder call moves that staged set into place. Results go to SyncCallback through
 * notifySyncResult, which then calls release, so the callback is cleared after the first report.
 */
package com.norsalix.game.colorfy.framework.sync;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.download.DownloadPool;
import com.norsalix.game.colorfy.framework.download.ResourceDownloader;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.framework.utils.JsonUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.common.utils.RequestError;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderSyncManager {
	/**
	 * isSyncDue compares the whole seconds elapsed since the last applied remote sync against this
	 * value.
	 */
	public static final int INTERVAL_CONFIG_SECONDS = com.tormerio.commons.config.ConfigManager.getInt(0,
			new String[]{"Application", "Description", "Folder_Sync_Interval"});

	/**
	 * NULL is read from the file system just like Remote and is used for local index files.
	 */
	private enum SourceType {
		Remote, Assets, NULL
	}

	/**
	 * Built when the class loads, so AppContext must already hold a context.
	 */
	private static final String cacheTempDir = com.tormerio.app.framework.AppContext.getContext().getCacheDir() + "/temp/";
	private final String tag = "CGFile";

	/**
	 * The downloader and pool are kept so that release can cancel them.
	 */
	private SyncCallback callback;
	private ResourceDownloader downloader;
	private DownloadPool pool;

	/**
	 * Set true only by saveSyncFileList and false by markSyncUnfinished.
	 */
	private boolean isLastSyncFinished() {
		return SharedPrefsUtil.getBoolean("last_folder_sync_finished", false);
	}

	public List<String> getLastSyncFileList() {
		if (!isLastSyncFinished()) return null;
		String fileStr = SharedPrefsUtil.getString("last_sync_file_list", "");
		return Arrays.asList(fileStr.split("@"));
	}

	/**
	 * Entries are joined with "@", so a file name containing "@" would be split apart on reading.
	 */
	private void saveSyncFileList(List<String> fileList) {
		if (fileList == null || fileList.size() == 0) return;

		StringBuilder sb = new StringBuilder();
		for (String file : fileList) {
			sb.append(file);
			sb.append("@");
		}
		SharedPrefsUtil.putString("last_sync_file_list", sb.toString());
		SharedPrefsUtil.putBoolean("last_folder_sync_finished", true);
	}

	private void clearSyncFileList() {
		SharedPrefsUtil.putString("last_sync_file_list", "");
	}

	private void markSyncUnfinished() {
		SharedPrefsUtil.putBoolean("last_folder_sync_finished", false);
	}

	/**
	 * Moves files staged by the last finished remote sync of remoteUrl into localFolder. The stored
	 * list is cleared on success so it is applied once.
	 */
	private List<String> loadCachedRemoteList(String remoteUrl, String localFolder) {
		// After clearSyncFileList the stored "" reads back as [""], which isInsideFolder rejects,
		// so a staged set is applied only once.
		if (!isLastSyncFinished()) return null;
		boolean lastSyncSuccess = false;
		List<String> list = getLastSyncFileList();
		String tempFolder = getCacheDir2(remoteUrl);
		if (list != null && list.size() > 0) {
			lastSyncSuccess = syncFiles(list, tempFolder, localFolder, SourceType.Remote);
			if (lastSyncSuccess) {
				clearSyncFileList();
			}
		}
		return lastSyncSuccess ? list : null;
	}

	/**
	 * The folder must end with a separator because the file names are appended directly.
	 */
	public void deleteIndexFiles(String folder) {
		if (TextUtils.isEmpty(folder)) return;
		FileUtils.deleteTree(new File(folder + "index_assets.json"));
		FileUtils.deleteTree(new File(folder + "index.json"));
	}

	/**
	 * @param localFolder Folder to store the synced resources.
	 * @param remoteUrl Remote url or Assets path. Asset path starts with "file:///android_asset/"
	 * @param callback Callback when sync finished.
	 * @return The synced files, or null.
	 */
	public List<String> syncFolder(String remoteUrl, String localFolder, SyncCallback callback) {
		this.callback = callback;

		List<String> list;
		if (remoteUrl.startsWith("http://") || remoteUrl.startsWith("https://")) {
			// Reports later from a background thread, or at once when no sync is due.
			list = syncRemoteFolder(remoteUrl, localFolder);
		} else if (remoteUrl.startsWith("file:///android_asset/")) {
			list = syncAssetFolder(remoteUrl, localFolder);
			// Asset syncing is synchronous, so the result is reported before returning.
			notifySyncResult(list != null, list);
		} else {
			notifySyncResult(false, null);
			return null;
		}
		return list;
	}

	private List<String> syncRemoteFolder(final String remoteUrl, final String localFolder) {
		List<String> list = null;
		// Files staged by an earlier run are applied first, even when no new download is due.
		if (isLastSyncFinished()) {
			list = loadCachedRemoteList(remoteUrl, localFolder);
		}
		// When no sync is due, or no local folder is given, success is reported with a null list
		// while the return value still carries any applied files.
		if (!isSyncDue() || TextUtils.isEmpty(localFolder)) {
			notifySyncResult(true, null);
			return list;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Clearing the flag before downloading keeps a half-staged set from being applied
				// by a later call.
				markSyncUnfinished();
				downloadRemoteIndex(remoteUrl, localFolder);
			}
		}).start();
		return list;
	}

	private List<String> syncAssetFolder(String assetPath, String localPath) {
		boolean assetsOverlaySuccess = false;
		ArrayList<String> modifiedList = new ArrayList<>();
		if (!TextUtils.isEmpty(assetPath) && !TextUtils.isEmpty(localPath)) {
			String assetsFolder = assetPath.split("file:///android_asset/")[1];
			modifiedList = computeModifiedFiles(assetsFolder + "index.json",
					localPath + "index_assets.json",
					SourceType.Assets);
			if (modifiedList != null && modifiedList.size() != 0) {
				assetsOverlaySuccess = syncFiles(modifiedList, assetsFolder, localPath, SourceType.Assets);
				// Clears the staged-remote flag, so loadCachedRemoteList skips any set staged
				// earlier.
				markSyncUnfinished();
			}
		} else {
			com.talsaria.analytics.ErrorLogger.logException("Error assets path.");
		}

		if (!assetsOverlaySuccess) {
			if (modifiedList != null && modifiedList.size() != 0) {
				com.talsaria.analytics.ErrorLogger.logException("sync_assets_fail_because_move_file");
			} else {
				com.talsaria.analytics.ErrorLogger.logException("sync_assets_fail_because_modify_null");
			}
		}

		return assetsOverlaySuccess ? modifiedList : null;
	}

	public void release() {
		callback = null;

		if (downloader != null) {
			downloader.cancel();
		}

		if (pool != null) pool.cancelAll();
	}

	public String getCacheDir2(String folder) {
		return cacheTempDir + getFolderName(folder);
	}

	//region Download remote folder
	private void downloadRemoteIndex(final String remoteUrl, final String localFolder) {
		if (downloader != null) downloader.cancel();
		final String cacheDir = getCacheDir2(remoteUrl);
		downloader = new ResourceDownloader(remoteUrl + "index.json", cacheDir + "index.json");
		// Sends the stored Date and ETag, so an unchanged index gets a 304 reply.
		downloader.restoreCachedHeaders();
		downloader.setListener(new ResourceDownloader.DownloadListener() {
			@Override
			public void onDownloadFinished(boolean success) {
				if (success) {
					FileUtils.deleteFiltered(new File(cacheDir), new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							return !filename.equals("index.json");
						}
					});
				}

				final ArrayList<String> list = computeModifiedFiles(downloader.getFilePath(),
						localFolder + "index.json",
						SourceType.Remote);
				if (list != null && list.size() > 0) {
					HashMap<String, String> remoteIndex = new HashMap<>();
					for (String file : list) {
						// Entries that resolve outside the cache folder are dropped.
						if (!isInsideFolder(cacheDir, file)) {
							continue;
						}
						String url = remoteUrl + file;
						// Files already staged by an interrupted run are not fetched again.
						if (!new File(cacheDir + file).exists()) {
							remoteIndex.put(url, cacheDir + file);
						}
					}
					// The pool is built on the main looper, so its Handler posts results to the
					// main thread.
					Handler h = new Handler(Looper.getMainLooper());
					final HashMap<String, String> finalRemoteIndex = remoteIndex;
					h.post(new Runnable() {
						@Override
						public void run() {
							if (pool != null) pool.cancelAll();
							pool = new DownloadPool(finalRemoteIndex);
							pool.setListener(new DownloadPool.PoolListener() {
								@Override
								public void onFinished(boolean finished) {
									if (finished) {
										// Saving the list sets the finished flag, and the files
										// are moved into localFolder on the next syncFolder call.
										saveSyncFileList(list);
										notifySyncResult(true, list);
									} else {
										notifySyncResult(false, null);
									}
								}
							});
							pool.startDownloads();
						}
					});
				} else {
					// No modified entries means nothing to stage: the temp folder is removed. The
					// sync counts as success, except when a freshly downloaded index (not a 304)
					// could not be read or parsed.
					FileUtils.deleteRecursively(cacheDir);
					notifySyncResult(list != null || !success, null);
				}
			}

			@Override
			public void onDownloadError(RequestError error) {
				notifySyncResult(false, null);
			}
		});
		downloader.start();
	}
	//endregion

	//region Assets and Remote download common methods.
	private ArrayList<String> computeModifiedFiles(String remoteIndexPath, String localIndexPath, SourceType type) {
		// Returns null when the new index is empty, unreadable or lacks a parsable "Resource"
		// object. Otherwise it returns every new key whose value differs or is absent locally.
		// With new {a:1,b:2} and old {a:1,b:3} the result is [b]. Keys that exist only in the old
		// index are not reported.
		String remoteIndex = readFileContent(remoteIndexPath, type);
		if (!TextUtils.isEmpty(remoteIndex)) {
			ArrayList<String> result = new ArrayList<>();
			String localIndex = readFileContent(localIndexPath, SourceType.NULL);

			if (!TextUtils.isEmpty(localIndex)) {

				try {
					JSONObject newFiles = new JSONObject(remoteIndex).getJSONObject("Resource");

					Map<String, String> newMap = JsonUtils.flattenJson(newFiles);
					Map<String, String> oldMap;
					try {
						JSONObject oldFiles = new JSONObject(localIndex).getJSONObject("Resource");
						oldMap = JsonUtils.flattenJson(oldFiles);
					} catch (JSONException le) {
						// An unreadable local index is treated as absent.
						oldMap = new HashMap<>();
						EventLogger.logError("get_modify_files_converted_json_error_local_" + type.name());
					}
					for (String path : newMap.keySet()) {
						String oldPath = oldMap.get(path);
						// An empty old value counts as changed.
						if (!TextUtils.isEmpty(oldPath) && oldMap.get(path).equals(newMap.get(path))) {
							continue;
						}
						result.add(path);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error of the new index yields null.
					result.clear();
					EventLogger.logError("get_modify_files_converted_json_error_" + type.name());
					return null;
				}

			} else {
				try {
					JSONObject newFiles = new JSONObject(remoteIndex).getJSONObject("Resource");
					Map<String, String> newMap = JsonUtils.flattenJson(newFiles);
					result.addAll(newMap.keySet());
				} catch (JSONException e) {
					e.printStackTrace();
					result.clear();
					EventLogger.logError("get_modify_files_converted_json_error_" + type.name());
					return null;
				}
			}
			return result;
		}
		com.talsaria.analytics.ErrorLogger.logException("read_modify_file_empty_" + remoteIndexPath);
		return null;
	}

	private String readFileContent(String file, SourceType type) {
		String result = null;
		switch (type) {
			case Remote:
			case NULL:
				result = FileUtils.readFileToString(file);
				break;
			case Assets:
				result = FileUtils.readAsset(com.tormerio.app.framework.AppContext.getContext(), file);
				break;
		}
		return result;
	}

	/**
	 * srcPath and dstPath must end with a separator. A path that escapes either folder marks the
	 * run failed, but the other files are still transferred. index.json is copied only when every
	 * file succeeded, so the local index changes only after a complete transfer.
	 */
	private boolean syncFiles(List<String> modifiedList, String srcPath, String dstPath, SourceType type) {
		if (modifiedList == null || modifiedList.size() == 0) return false;

		boolean result = true;
		for (int i = 0; i < modifiedList.size(); i++) {
			if (!isInsideFolder(srcPath, modifiedList.get(i)) || !isInsideFolder(dstPath, modifiedList.get(i))) {
				result = false;
				continue;
			}
			boolean movedFileResult = transferFile(srcPath + modifiedList.get(i),
					dstPath + modifiedList.get(i),
					type);
			result = result && movedFileResult;
		}

		if (result == true) {
			String src = srcPath + "index.json";
			String dst = dstPath + "index.json";
			result = transferFile(src, dst, type);
		}

		switch (type) {
			case Remote:
				if (result) {
					// Records the time isSyncDue measures from and removes the staging folder.
					SharedPrefsUtil.putLongInPrefs("cg_folder_sync", "sync_time_remote", System.currentTimeMillis());
					FileUtils.deleteRecursively(srcPath);
				}
				break;
			case Assets:
				if (result) {
					String src = srcPath + "index.json";
					// Keeps a copy of the asset index, which the next asset sync compares against.
					String dst = dstPath + "index_assets.json";
					result = transferFile(src, dst, type);
				}
				break;
		}
		return result;
	}

	/**
	 * An archive is unzipped into the destination's parent folder, and any other file is copied.
	 */
	private boolean transferFile(String src, String dst, SourceType type) {
		boolean result = false;

		switch (type) {
			case Remote:
				if (isZipFile(src)) {
					try {
						result = FileUtils.unzipFile(src, new File(dst).getParent());
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					result = FileUtils.copyFile(src, dst);
					break;
				}
				// an archive that failed to unzip is handled like an asset
			case Assets:
				if (isZipFile(src)) {
					try {
						result = FileUtils.unzipAsset(src, new File(dst).getParent());
					} catch (Exception e) {
						result = false;
						com.talsaria.analytics.ErrorLogger.logException("assets_unzip_" + e.getMessage());
					}
				} else {
					result = FileUtils.copyAsset(src, dst);
				}
				break;
		}
		return result;
	}

	/**
	 * For folder "/a/b/" and path "../c", the target resolves to "/a/c", which is not under
	 * "/a/b/", so this returns false.
	 */
	private static boolean isInsideFolder(String folder, String relativePath) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder + relativePath).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isZipFile(String filePath) {
		// Matches ".zip" anywhere in the path, so "x.zip.bak" counts as an archive.
		return !TextUtils.isEmpty(filePath) && filePath.contains(".zip");
	}

	private boolean isSyncDue() {
		long lastSyncTime = SharedPrefsUtil.getLongInPrefs("cg_folder_sync", "sync_time_remote", 0L);
		// With an interval of 3600 and a last sync 600 seconds ago, this returns false. The
		// default time of 0 makes the first sync due.
		return (System.currentTimeMillis() - lastSyncTime) / 1000 > INTERVAL_CONFIG_SECONDS;
	}
	//endregion

	private String getFolderName(String url) {
		String finalUrl;
		try {
			File f = new File(url);
			if (f.getName().contains(".")) {
				// A name with a dot is taken as a file, so its parent folder's name is used
				// instead.
				finalUrl = f.getParentFile().getName() + File.separator;
			} else {
				finalUrl = f.getName() + File.separator;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A bare "index.json" has no parent, so the NullPointerException lands here and the
			// name becomes FileUtils.md5 of the input.
			finalUrl = FileUtils.md5(url) + File.separator;
		}
		return finalUrl;
	}

	private void notifySyncResult(boolean result, List<String> s) {
		if (callback != null) callback.onSyncResult(result, s);
		// release clears the callback and cancels the downloader and pool, so later results are
		// dropped.
		release();
	}

	public interface SyncCallback {
		void onSyncResult(boolean success, List<String> synced);
	}
}
