/*
 * An immutable option set for FormUploader, which reads its package-private fields directly. The
 * constructor normalizes every argument, so none of the fields is null and the params hold only
 * non-empty "x:" entries.
 */
package com.example.hxchat.photo;

import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 表单上传的可选参数：自定义变量(x:开头)、文件类型、是否校验crc32、进度和取消回调。
 */
public final class UploadOptions {

	final Map<String, String> params;
	final String mimeType;
	final boolean checkCrc;
	final UpProgressHandler progressHandler;
	final UpCancellationSignal cancellationSignal;

	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
		// 只保留以 x: 开头且有值的自定义变量
		this.params = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// For example, {"x:a":"1", "a":"2", "x:b":""} keeps only x:a.
				if (e.getKey().startsWith("x:") && e.getValue() != null && !e.getValue().equals("")) {
					this.params.put(e.getKey(), e.getValue());
				}
			}
		}
		// A null or empty type falls back to application/octet-stream.
		this.mimeType = (mimeType == null || mimeType.equals("")) ? "application/octet-stream" : mimeType;
		this.checkCrc = checkCrc;
		// A no-op handler stands in, so FormUploader can report progress unconditionally.
		this.progressHandler = progressHandler != null ? progressHandler : new UpProgressHandler() {
			public void progress(String key, double percent) {
			}
		};
		// A signal that never cancels stands in when none is given.
		this.cancellationSignal = cancellationSignal != null ? cancellationSignal : new UpCancellationSignal() {
			public boolean isCancelled() {
				return false;
			}
		};
	}
}
