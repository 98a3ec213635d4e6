/*
 * Builds paths under the app's folder on external storage, writes JPEG files into that folder, and
 * empties the cache subfolder. getAppCache creates the cache folder whenever it is asked for, and
 * deleteDir removes it completely, so the folder comes back on the next getAppCache call.
 */
package com.example.hxchat.bimp;

import android.graphics.Bitmap;
import android.os.Environment;

import com.example.hxchat.AllUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folder (AllUrl.FILE_CACHE_ROOT) on external storage: saved photos go to its root,
 * pictures being taken, cropped and uploaded to its cache folder.
 */
public class FileUtils {

	/** 应用的根目录，以分隔符结尾 */
	public static String getRootPath() {
		// The path is the external storage root followed by AllUrl.FILE_CACHE_ROOT exactly as
		// written, so any separators come from that constant.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + AllUrl.FILE_CACHE_ROOT;
	}

	/** 缓存目录（不存在时创建），不以分隔符结尾 */
	public static String getAppCache() {
		File dir = new File(getRootPath(), "cache");
		// The result of mkdirs is not checked, so the path is returned even if the folder could
		// not be created.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** 缓存目录，以分隔符结尾 */
	public static String getAppCache2() {
		return getAppCache() + File.separator;
	}

	/**
	 * 把图片存为根目录下的 picName.jpg；bm为null时什么也不写
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		// A null bitmap returns before any folder is created.
		if (bm == null) {
			return;
		}
		File dir = new File(getRootPath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			// An existing file with the same name is overwritten. JPEG quality is 90.
			FileOutputStream out = new FileOutputStream(new File(dir, picName + ".jpg"));
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A write error is only printed, so the caller is not told that the file is missing or
			// incomplete.
			e.printStackTrace();
		}
	}

	/** 删除缓存目录和其中所有文件 */
	public static void deleteDir() {
		delete(new File(getRootPath(), "cache"));
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file, which ends the recursion. Children are deleted
		// first, so each folder is empty by the time its own delete runs.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		// The result of delete is ignored, so a file that cannot be removed is silently left in
		// place.
		file.delete();
	}
}
