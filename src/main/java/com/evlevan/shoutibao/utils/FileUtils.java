/*
 * Static helpers for the app's directories on external storage and for image and file bytes.
 * getRoot fills Constants.FileRoot.Root through setRoot when it is empty. It then picks one
 * directory: the image cache for kind 1, built from bitmapPath, which setBitmapUtils can replace;
 * the photo subdirectory for kind 4; or the root itself. It creates that directory before
 * returning it. saveBitmap, getBitmapFromUri and readAll close their streams in finally blocks,
 * and md5sum and getJson share readAll, which holds a whole stream in memory.
 */
package com.evlevan.shoutibao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.evlevan.shoutibao.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件工具：应用在外部存储上的目录、图片读写、MD5
 */
public class FileUtils {
	// BitmapUtils的缓存目录（外部存储下）
	private static String bitmapPath = "/StudyVendor/QuestionScan/";

	/**
	 * 设置应用根目录
	 */
	public static void setRoot() {
		Constants.FileRoot.Root = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/StudyVendor/";
	}

	/**
	 * 设置BitmapUtils的存储路径，getRoot(1)返回该目录
	 */
	public static void setBitmapUtils(Context context, String path) {
		// getRoot(1) appends this path directly to the external storage directory, so it needs a
		// leading and a trailing "/".
		bitmapPath = path;
	}

	/**
	 * 目录路径，以"/"结尾，不存在时创建。1：图片缓存，4：照片
	 */
	public static String getRoot(int kind) {
		if (TextUtils.isEmpty(Constants.FileRoot.Root)) {
			setRoot();
		}
		String dir = Constants.FileRoot.Root;
		// Any kind other than 1 or 4 returns the root itself; for example, kind 4 gives Root +
		// "photo/".
		if (kind == 1) {
			dir = Environment.getExternalStorageDirectory().getAbsolutePath() + bitmapPath;
		} else if (kind == 4) {
			dir += "photo/";
		}
		// mkdirs returns false both when the directory already exists and when it cannot be made;
		// the result is ignored, so the path is returned either way.
		new File(dir).mkdirs();
		return dir;
	}

	public static boolean saveBitmap(String dir, String name, Bitmap bitmap,
			Bitmap.CompressFormat format) throws IOException {
		new File(dir).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		try {
			// The boolean from compress is returned as is; quality 100 matters only for lossy
			// formats, since PNG ignores it.
			return bitmap.compress(format, 100, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 读取本地图片，无法读取时返回null
	 */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
		// openInputStream throws FileNotFoundException, an IOException, when the uri cannot be
		// opened; decodeStream returns null for data it cannot decode.
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * 文件内容的MD5（十六进制），读取失败时返回""
	 */
	public static String md5sum(String path) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The whole file is read into memory before hashing, so very large files cost their
			// full size in heap.
			md.update(readAll(new FileInputStream(path)));
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// %02x prints each byte as two lowercase hex digits and treats negative bytes as
				// unsigned, so (byte)0xAB gives "ab"; the 16-byte digest becomes 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtils.e("FileUtils", e.toString(), e);
			return "";
		}
	}

	/**
	 * 扩展名（不含"."）
	 */
	public static String getExtName(String path) {
		// Without a '.', lastIndexOf gives -1 and the whole path comes back; for "a/b.jpg" the
		// result is "jpg".
		return path.substring(path.lastIndexOf('.') + 1);
	}

	/**
	 * raw资源的UTF-8文本
	 */
	public static String getJson(Context context, int rawId) {
		try {
			return new String(readAll(context.getResources().openRawResource(rawId)), "UTF-8");
		} catch (IOException e) {
			LogUtils.e("FileUtils", e.toString(), e);
			return "";
		}
	}

	/**
	 * Copies 8 KB chunks into memory until read reports the end of the stream, and closes the
	 * input whether or not reading fails.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
