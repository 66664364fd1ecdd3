/*
 * Shows network pictures in ImageViews. loadImage answers from the memory cache at once; otherwise
 * it shows the loading image and starts a BitmapWorkerTask on the shared AsyncTask pool. The task
 * downloads the disk cache file if it is missing, decodes it to fit imageSize and stores the
 * bitmap in memory. Back on the main thread, it sets the bitmap only if the view still wants that
 * url. addImageCache must be called before loadImage, which uses imageCache without a null check.
 */
package com.zb.secondary_market.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures from their urls into ImageViews off the main thread, through an ImageCache.
 */
public class ImageFetcher {

	/**
	 * Upper bound in pixels for a decoded picture's width and height.
	 */
	private final int imageSize;
	private int loadingImage;
	private ImageCache imageCache;
	/**
	 * On by default; a picture that comes from the task fades in, while one from memory never
	 * does.
	 */
	private boolean fadeIn = true;

	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	/**
	 * The cache is kept by its folder for the whole app, so it outlives the screens of the
	 * fragment manager.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		imageCache = ImageCache.getInstance(cacheParams);
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	/**
	 * Shows the picture of url from memory at once, or shows the loading image and fetches the
	 * picture from the disk cache or the network.
	 */
	public void loadImage(String url, ImageView imageView) {
		// A view may be asked for another url before this one arrives; only the last one shows.
		imageView.setTag(url);
		Bitmap bitmap = imageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Stays in place until the task's picture arrives, and for good if it never does.
		imageView.setImageResource(loadingImage);
		// THREAD_POOL_EXECUTOR lets several pictures load at once, instead of one after another as
		// with execute().
		new BitmapWorkerTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		BitmapWorkerTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				File file = imageCache.getDiskCacheFile(url);
				// A file that exists is always a finished download, because download only renames
				// a complete temp file into place.
				if (!file.exists()) {
					download(file);
				}
				Bitmap bitmap = decode(file);
				if (bitmap != null) {
					imageCache.addBitmapToMemCache(url, bitmap);
				}
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/** Writes to a temporary file first, so a broken download never counts as cached. */
		private void download(File file) throws Exception {
			// The temp file sits in the cache folder itself, so the rename stays within one
			// directory.
			File tmp = File.createTempFile("download", null, file.getParentFile());
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			try {
				con.setConnectTimeout(60 * 1000);
				con.setReadTimeout(60 * 1000);
				InputStream in = con.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				tmp.renameTo(file);
			} finally {
				// On failure this removes the partial file; after a rename, nothing is left at
				// tmp's path.
				tmp.delete();
				con.disconnect();
			}
		}

		/** Decodes the picture halved as often as needed to fit within imageSize. */
		private Bitmap decode(File file) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This pass reads only width and height; no pixels are allocated.
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = 1;
			// Example with imageSize 160 and a 640x480 picture: 640 needs a sample of 4, after
			// which 160 and 120 both fit, giving a 160x120 bitmap.
			while (options.outWidth / options.inSampleSize > imageSize
					|| options.outHeight / options.inSampleSize > imageSize) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(file.getPath(), options);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap, or a view that has moved on to another url, keeps what it already
			// shows.
			if (bitmap != null && url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
				if (fadeIn) {
					imageView.setAlpha(0f);
					imageView.animate().alpha(1f);
				}
			}
		}
	}
}
