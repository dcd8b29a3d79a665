// Stand-in for xUtils 2's BitmapUtils, written for this project: loads an image from an http(s) URL
// or a file path on a small thread pool and sets it on the ImageView on the main thread. Unless the
// config asks for the original, the image is scaled down (by powers of two) to fit the screen.
// Nothing is cached; the cache folder is not used.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "BitmapUtils");
		t.setDaemon(true);
		return t;
	});
	// The last address asked for each view (main thread only), so a late image does not land on a
	// recycled list row.
	private static final Map<ImageView, String> REQUESTED = new WeakHashMap<ImageView, String>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final DisplayMetrics metrics;

	public BitmapUtils(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public BitmapUtils(Context context, String diskCachePath) {
		this(context);
	}

	public void display(ImageView view, String uri) {
		display(view, uri, new BitmapDisplayConfig());
	}

	/** The flag is not used. */
	public void display(ImageView view, String uri, boolean flag) {
		display(view, uri);
	}

	public void display(final ImageView view, final String uri, final BitmapDisplayConfig config) {
		REQUESTED.put(view, uri);
		if (uri == null || uri.isEmpty()) {
			return;
		}
		EXECUTOR.execute(() -> {
			final Bitmap bitmap = load(uri, config.isShowOriginal());
			main.post(() -> {
				if (bitmap != null && uri.equals(REQUESTED.get(view))) {
					view.setImageBitmap(bitmap);
				}
			});
		});
	}

	private Bitmap load(String uri, boolean original) {
		try (InputStream in = uri.startsWith("http://") || uri.startsWith("https://")
				? new URL(uri).openStream() : new FileInputStream(uri)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (!original) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int max = Math.max(metrics.widthPixels, metrics.heightPixels);
				options.inSampleSize = 1;
				while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > max) {
					options.inSampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			Log.e("BitmapUtils", "cannot load " + uri, e);
			return null;
		}
	}
}
