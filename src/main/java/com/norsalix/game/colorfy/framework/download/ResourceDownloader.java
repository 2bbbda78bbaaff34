package com.norsalix.game.colorfy.framework.download;

import android.text.TextUtils;

import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

import net.vallara.common.http.HttpConnection;
import net.vallara.common.utils.RequestError;

import org.json.JSONObject;

/**
 * Downloads one file to a local path. After a saved download it stores the response Date and ETag
 * in "cg_folder_sync", keyed by httpTask.getUrl(), so later requests can be conditional.
 */
public class ResourceDownloader implements HttpConnection.ConnectionListener {

	private final String tag = "CGFile";

	private final String ifModifiedSinceHeader = "If-Modified-Since";
	private final String ifNoneMatchHeader = "If-None-Match";

	private HttpConnection httpTask;
	private String filePath;
	private DownloadListener listener;

	/**
	 * @param filePath the local file path
	 */
	public ResourceDownloader(String remoteUrl, String filePath) {
		httpTask = new HttpConnection(remoteUrl);
		this.filePath = filePath;
		if (TextUtils.isEmpty(filePath)) {
			this.filePath = com.tormerio.b.a.a_2.a(remoteUrl);
		}
		httpTask.setConnectionListener(this);
	}

	/**
	 * getString throws when a key is absent. If only the If-None-Match key is missing,
	 * If-Modified-Since has already been set. Bad or partial JSON is printed and otherwise
	 * ignored.
	 */
	public void restoreCachedHeaders() {
		String result = SharedPrefsUtil.getStringInPrefs("cg_folder_sync", httpTask.getUrl(), "");
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				httpTask.setRequestHeader(ifModifiedSinceHeader, json.getString(ifModifiedSinceHeader));
				httpTask.setRequestHeader(ifNoneMatchHeader, json.getString(ifNoneMatchHeader));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConnectionFinished(HttpConnection task) {
		int code = task.getResponseCode();
		if (task.isSucceeded()) {
			// 304 means nothing changed since the cached headers. No file is written and the
			// listener gets false.
			if (code != 304) {
				if (com.tormerio.b.a.a_2.a(getFilePath(), task.getResponseBody())) {
					// Successfully downloaded and saved. Save 'If-Modified-Since' and 'Etag' header fields.
					CachedHeaders cachedHeaders = new CachedHeaders();
					cachedHeaders.date = (String) task.getResponseHeaders().get("Date");
					cachedHeaders.etag = (String) task.getResponseHeaders().get("ETag");

					SharedPrefsUtil.putStringInPrefs("cg_folder_sync", task.getUrl(), cachedHeaders.toString());

					if (listener != null) {
						listener.onDownloadFinished(true);
					}
				} else {
					// failed to save file
					onConnectionFailed(task, new RequestError(999, "Failed to save file."));
				}

			} else {
				// file not changed
				if (listener != null) {
					listener.onDownloadFinished(false);
				}
			}
		} else {
			// failed to get response
			onConnectionFailed(task, new RequestError(code, task.getResponseMessage()));
		}
	}

	@Override
	public void onConnectionFailed(HttpConnection task, RequestError error) {
		if (listener != null) {
			listener.onDownloadError(error);
		}
	}

	public void start() {
		// No request starts here. The "Url Empty." error is reported only when a listener is set.
		if (TextUtils.isEmpty(httpTask.getUrl())) {
			if (listener != null) {
				onConnectionFailed(httpTask, new RequestError(404, "Url Empty."));
			}
			return;
		}
		httpTask.startAsync();
	}

	public void cancel() {
		httpTask.cancel();
		// Clearing the listener stops any later callback from reaching the caller after cancel.
		listener = null;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public interface DownloadListener {
		void onDownloadError(RequestError error);

		void onDownloadFinished(boolean modified);
	}

	public String getFilePath() {
		return filePath;
	}

	private class CachedHeaders {
		String date;
		String etag;

		@Override
		public String toString() {
			// The ETag is stored as a JSON string with its quotes, so If-None-Match sends the entity
			// tag as the server gave it.
			return "{\"If-Modified-Since\":\"" + date + "\",\"If-None-Match\":" + JSONObject.quote(etag) + "}";
		}
	}
}
