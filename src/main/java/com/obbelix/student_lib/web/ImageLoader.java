/*
 * Configures Universal Image Loader once and displays images into ImageViews through it. The first
 * getInstance call builds the singleton. Its constructor sizes the memory cache from the device
 * memory class, limits cached bitmaps to the longer screen side, and stores disk files under the
 * app image directory, named by MD5 of the URI. display turns absolute file paths into file URIs
 * and picks options per call, so only http and https images go to the disk cache while all images
 * go to memory.
 */
package com.obbelix.student_lib.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.obbelix.comm_lib.util.Md5Utils;
import com.obbelix.student_lib.R;
import com.obbelix.student_lib.util.AppStorage;
import com.obbelix.student_lib.util.DeviceInfo;
import com.obbelix.student_lib.web.log.Logger;

import java.io.File;

public class ImageLoader {
	private final int maxWidth = 720;
	private final int maxHeight = 1280;
	private volatile static ImageLoader instance;
	private DisplayImageOptions buildOptions(int defaultResId, boolean isNetUrl) {
		// One drawable serves for loading, empty URI and failure; RGB_565 uses two bytes per
		// pixel.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
				.cacheInMemory(true).cacheOnDisk(isNetUrl).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private com.nostra13.universalimageloader.core.ImageLoader getEngine() {
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}

	private ImageLoader(Context context) {
		int maxMemory = DeviceInfo.getMemoryClassMb(context);
		Logger.d("memory : " + maxMemory + "M");
		// a tenth of the available memory is used for the memory cache
		int cacheSize = maxMemory * 1024 * 1024 / 10;
		Logger.d("memoryCacheSize : " + cacheSize / (1024 * 1024) + "M");

		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		// Both limits use the longer side, so the bound holds in either orientation, e.g. a
		// 1080x1920 screen gives 1920x1920.
		final int maxLength = width > height ? width : height;
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context);
		builder.diskCacheExtraOptions(maxLength, maxLength, null)
		.memoryCacheExtraOptions(maxLength, maxLength)
		.denyCacheImageMultipleSizesInMemory()
		.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(new File(AppStorage.getImageDir(context).getAbsolutePath()),
								  null, new CacheKeyGenerator()))
		.diskCacheSize(100 * 1024 * 1024)
		.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(cacheSize))
		.memoryCacheSize(cacheSize)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.threadPoolSize(4);
		// getEngine returns this same global engine, so the configuration set here applies to
		// every display call.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(builder.build());
	}

	static class CacheKeyGenerator implements com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator{

		@Override
		public String generate(String imageUri) {
			// Disk cache file names are the MD5 of the URI, so each distinct URI gets its own
			// file.
			return Md5Utils.md5(imageUri);
		}

	}

	/**
	 * The context is used only on the first call; later calls return the existing instance,
	 * whatever context they pass.
	 */
	public static ImageLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader(context);
				}
			}
		}
		return instance;
	}

	private boolean isNetworkUrl(String url) {
		ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(url);
		boolean result = false;
		// Any scheme other than http or https, such as file, content, assets or drawable, counts
		// as local and skips the disk cache.
		switch (scheme) {
		case HTTP:
		case HTTPS:
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	public void display(String url, ImageView imageView) {
		display(url, imageView, R.drawable.comm_thumbnail_default);
	}

	public void display(String url, ImageView imageView, int defaultResId) {
		if (url != null && url.startsWith("/")) {
			url = ImageDownloader.Scheme.FILE.wrap(url);
		}
		boolean isNetUrl = isNetworkUrl(url);
		getEngine().displayImage(url, imageView, buildOptions(defaultResId, isNetUrl));
	}

}
