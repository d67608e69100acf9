/*
 * Wraps the ImageLoader singleton with shared option presets and loadImage overloads that ignore a
 * null target. Every overload except the two-argument one treats an empty URL, or one of a few
 * literal strings, as "no image" and shows the loading placeholder directly instead of starting a
 * request. Overloads taking a resource id or a drawable build fresh options from
 * getImageOptionBuilder and pass them to the DisplayImageOptions overloads. Those overloads call
 * init() before using mImageLoader. Fade presets are built once and cached: per placeholder id in
 * mOptionArrays, and in mOptions for the case with no placeholder.
 */
package com.quavemex.paopaoxiong.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.util.SysUtil;

public class ImageLoaderUtil {
	/**
	 * Set lazily by init(), so any new method that uses mImageLoader must call init() first.
	 */
	private static ImageLoader mImageLoader;
	private static DisplayImageOptions mOptions;
	/**
	 * Fade options keyed by placeholder resource id, filled by getFadeImageOptions(Context, int).
	 */
	private static SparseArray<DisplayImageOptions> mOptionArrays = new SparseArray<DisplayImageOptions>();

	protected static void init() {
		if (mImageLoader == null)
			mImageLoader = ImageLoader.getInstance();
	}

	public static DisplayImageOptions.Builder getImageOptionBuilder() {
		// Base settings are memory and disk caching, a 200 ms delay before loading, and clearing
		// the view before each load; callers add a placeholder or displayer on top.
		DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).delayBeforeLoading(200).resetViewBeforeLoading(true);
		// When SysUtil.isSDKLow3() is true, bitmaps use RGB_565 (2 bytes per pixel instead of 4
		// for ARGB_8888) and are subsampled by powers of two.
		if (SysUtil.isSDKLow3()) {
			imageOptionsBuilder = imageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		}
		return imageOptionsBuilder;
	}

	/**
	 * 获取渐变效果
	 * 
	 * @param context
	 * @param defaultResID
	 * @return
	 */
	public synchronized static DisplayImageOptions getFadeImageOptions(Context context, int defaultResID) {
		DisplayImageOptions option;
		// The first call for an id builds and stores the options; later calls return that
		// instance, so the FadeDisplayer keeps the context from the first call.
		if (mOptionArrays.get(defaultResID) == null) {
			option = ImageLoaderUtil.getImageOptionBuilder().displayer(new FadeDisplayer(context, defaultResID)).showImageOnLoading(defaultResID).build();
			mOptionArrays.put(defaultResID, option);
		} else {
			option = mOptionArrays.get(defaultResID);
		}
		return option;
	}

	/**
	 * 获取渐变效果
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static DisplayImageOptions getFadeImageOptions(Context context) {
		// Built once, so contexts passed on later calls are ignored.
		if (mOptions == null)
			mOptions = ImageLoaderUtil.getImageOptionBuilder().displayer(new FadeDisplayer(context)).build();
		return mOptions;
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 * @param url
	 */
	public static void loadImage(ImageView imageView, String url) {
		if (imageView != null) {
			init();
			// Unlike the other overloads, the URL is passed on unchecked and the loader's default
			// options apply.
			mImageLoader.displayImage(url, imageView);
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 * @param url
	 * @param loadingImageResId
	 *            加载时要显示的图片
	 */
	public static void loadImage(ImageView imageView, String url, int loadingImageResId) {
		if (imageView != null) {
			if (TextUtils.isEmpty(url) || url.equals("(null)/120") || url.equals("http://v.shop.example")) {
				imageView.setImageResource(loadingImageResId);
			} else {
				// Options are built anew on every call, unlike the cached fade presets.
				DisplayImageOptions options = getImageOptionBuilder().showImageOnLoading(loadingImageResId).build();
				loadImage(imageView, url, options);
			}
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 * @param url
	 * @param loadingImageResId
	 *            加载时要显示的图片
	 * @param listener
	 */
	public static void loadImage(ImageView imageView, String url, int loadingImageResId, ImageLoadingListener listener) {
		if (imageView != null) {
			if (TextUtils.isEmpty(url) || url.equals("(null)/120")) {
				imageView.setImageResource(loadingImageResId);
			} else {
				DisplayImageOptions options = getImageOptionBuilder().showImageOnLoading(loadingImageResId).build();
				loadImage(imageView, url, options, listener);
			}
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 * @param url
	 * @param loadingImageDrawabe
	 *            加载时要显示的图片
	 */
	public static void loadImage(ImageView imageView, String url, Drawable loadingImageDrawabe) {
		if (imageView != null) {
			if (TextUtils.isEmpty(url) || url.equals("(null)/120")) {
				imageView.setImageDrawable(loadingImageDrawabe);
			} else {
				DisplayImageOptions options = getImageOptionBuilder().showImageOnLoading(loadingImageDrawabe).build();
				loadImage(imageView, url, options);
			}
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 * @param url
	 * @param option
	 */
	public static void loadImage(ImageView imageView, String url, DisplayImageOptions option) {
		if (imageView != null) {
			init();
			if (TextUtils.isEmpty(url) || url.equals("(null)/120")) {
				// The placeholder is applied only if the options define one; otherwise the view
				// keeps whatever it showed before.
				if (option.getImageOnLoading(GlobalApp.Ct().getResources()) != null)
					imageView.setImageDrawable(option.getImageOnLoading(GlobalApp.Ct().getResources()));
			} else
				mImageLoader.displayImage(url, imageView, option);
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param imageAware
	 * @param url
	 * @param option
	 */
	public static void loadImage(ImageAware imageAware, String url, DisplayImageOptions option) {
		// Same rules as the ImageView version, but for any ImageAware target.
		if (imageAware != null) {
			init();
			if (TextUtils.isEmpty(url) || url.equals("(null)/120")) {
				if (option.getImageOnLoading(GlobalApp.Ct().getResources()) != null)
					imageAware.setImageDrawable(option.getImageOnLoading(GlobalApp.Ct().getResources()));
			} else
				mImageLoader.displayImage(url, imageAware, option);
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 * @param url
	 * @param option
	 * @param listener
	 */
	public static void loadImage(ImageView imageView, String url, DisplayImageOptions option, ImageLoadingListener listener) {
		if (imageView != null) {
			init();
			// The listener is passed only on the request path, so for an empty or rejected URL it
			// gets no callback.
			if (TextUtils.isEmpty(url) || url.equals("(null)/120")) {
				if (option.getImageOnLoading(GlobalApp.Ct().getResources()) != null)
					imageView.setImageDrawable(option.getImageOnLoading(GlobalApp.Ct().getResources()));
			} else
				mImageLoader.displayImage(url, imageView, option, listener);
		}
	}
}
