package com.example.hxchat.bimp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.hxchat.AllUrl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads pictures (avatars, photos) over HTTP.
 */
public class ImageService {

	public ImageService(Context context) {
	}

	/**
	 * Downloads path and decodes it. Throws when path is no URL or the server does not answer 200;
	 * answers null when the data is no picture.
	 */
	public Bitmap getImage(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
			}
			byte[] data = AllUrl.read(conn.getInputStream());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} finally {
			conn.disconnect();
		}
	}
}
