/*
 * Builds the multipart form for one file and posts it through HttpManager to UPLOAD_URL, reporting
 * progress and the result through the option handlers and completionHandler. A missing token or a
 * failed CRC read ends the call early, with no request sent.
 */
package com.example.hxchat.photo;

import com.qiniu.android.http.CompletionHandler;
import com.qiniu.android.http.HttpManager;
import com.qiniu.android.http.PostArgs;
import com.qiniu.android.http.ProgressHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.utils.Crc32;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 以七牛表单方式上传一个文件：token、key、file 和 x: 自定义变量放进一个 multipart 表单，
 * 发到 UPLOAD_URL。完成后在调用线程的 Looper 上回调 UpCompletionHandler。
 */
public class FormUploader {

	/** 上传地址 */
	public static String UPLOAD_URL = "http://upload.qiniu.com";

	public FormUploader() {
	}

	public static void upload(HttpManager httpManager, File file, final String key, String token,
			final UpCompletionHandler completionHandler, UploadOptions options) {
		// A null or empty token completes at once with invalidToken and sends no request.
		if (token == null || token.equals("")) {
			completionHandler.complete(key, ResponseInfo.invalidToken("no token"), null);
			return;
		}
		// The default options mean no custom params, octet-stream, no CRC, a no-op progress
		// handler and a signal that never cancels, so opt's handlers need no null checks below.
		final UploadOptions opt = options != null ? options : new UploadOptions(null, null, false, null, null);
		Map<String, String> params = new HashMap<String, String>();
		PostArgs args = new PostArgs();
		if (key != null) {
			params.put("key", key);
			args.fileName = key;
		} else {
			// Without a key, no "key" field is sent and the form's file name is "?".
			args.fileName = "?";
		}
		params.put("token", token);
		// The custom params are added after the token, but UploadOptions keeps only "x:" keys, so
		// they cannot overwrite key or token.
		params.putAll(opt.params);
		if (opt.checkCrc) {
			try {
				// The CRC32 of the whole file goes as a decimal string field; a read error
				// completes with fileError before any request.
				params.put("crc32", "" + Crc32.file(file));
			} catch (IOException e) {
				completionHandler.complete(key, ResponseInfo.fileError(e), null);
				return;
			}
		}
		args.file = file;
		args.mimeType = opt.mimeType;
		args.params = params;

		ProgressHandler progress = new ProgressHandler() {
			public void onProgress(int bytesWritten, int totalSize) {
				double percent = (double) bytesWritten / totalSize;
				// Progress is capped at 0.95: 990 of 1000 bytes gives 0.99 but reports 0.95, and
				// 1.0 comes only after the server answers OK.
				opt.progressHandler.progress(key, percent > 0.95 ? 0.95 : percent);
			}
		};
		httpManager.multipartPost(URI.create(UPLOAD_URL), args, progress, new CompletionHandler() {
			public void complete(ResponseInfo info, JSONObject response) {
				// Progress reaches 1.0 only on success; the completion handler is called either
				// way, with the same key.
				if (info.isOK()) {
					opt.progressHandler.progress(key, 1.0);
				}
				completionHandler.complete(key, info, response);
			}
		}, opt.cancellationSignal);
	}
}
