package com.brivirel.appmessages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrovex.DiskLruCache;
import com.elrovex.Editor;
import com.elrovex.IoUtils;
import com.elrovex.Snapshot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Banner images, downloaded once into a disk cache in the app's cache folder and decoded from
 * there. Entries are keyed by the MD5 of the image URL.
 */
final class ImageCache {
	private static final long MAX_SIZE = 10 * 1024 * 1024;

	/**
	 * Set by AppMessages for its context.
	 */
	static ImageCache instance;

	private final File directory;
	private DiskLruCache cache;

	ImageCache(File directory) {
		this.directory = directory;
	}

	static ImageCache getInstance() {
		return instance;
	}

	private synchronized DiskLruCache cache() throws IOException {
		if (cache == null) cache = DiskLruCache.open(directory, 1, 1, MAX_SIZE);
		return cache;
	}

	private static String key(String url) throws Exception {
		StringBuilder key = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
			key.append(String.format("%02x", b));
		}
		return key.toString();
	}

	/**
	 * Downloads the image into the cache unless it is there already. Returns whether it is
	 * cached now.
	 */
	boolean loadImage(String url) {
		Editor editor = null;
		try {
			String key = key(url);
			Snapshot snapshot = cache().get(key);
			if (snapshot != null) {
				snapshot.close();
				return true;
			}
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			try {
				con.setConnectTimeout(10000);
				con.setReadTimeout(20000);
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
				editor = cache().edit(key);
				if (editor == null) return false;
				InputStream in = con.getInputStream();
				OutputStream out = editor.newOutputStream(0);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
				out.close();
				in.close();
				editor.commit();
				editor = null;
				// A failed write makes commit drop the entry.
				snapshot = cache().get(key);
				IoUtils.closeQuietly(snapshot);
				return snapshot != null;
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			if (editor != null) {
				try {
					editor.abort();
				} catch (Exception ignored) {
				}
			}
			return false;
		}
	}

	/**
	 * Decodes the cached image, or returns null if it is not cached.
	 */
	Bitmap getBitmap(String url) {
		Snapshot snapshot = null;
		try {
			snapshot = cache().get(key(url));
			return snapshot == null ? null : BitmapFactory.decodeStream(snapshot.getInputStream(0));
		} catch (Exception e) {
			return null;
		} finally {
			IoUtils.closeQuietly(snapshot);
		}
	}
}
