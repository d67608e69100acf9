/*
 * Application subclass whose onCreate runs once per process before any activity, preparing
 * process-wide services in order: the shared preference store, a static application context, the
 * global image loader, crash reporting, and the Slark networking client. Ct() exposes the stored
 * context to code that has no Context of its own, and returns null until onCreate has run
 * initGlobal. Images are cached on external storage under IMG_CACHE_UGC.
 */
package com.quavemex.paopaoxiong;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.quavemex.paopaoxiong.config.XvSharedPref;
import com.quavemex.paopaoxiong.slark.FixClient;
import com.quavemex.paopaoxiong.util.XvMD5FileName;

import java.io.File;

import me.zenvibex.slark.Slark;

public class GlobalApp extends Application {
	/**
	 * Read when the class loads; sQuavemexDir and IMG_CACHE_UGC are built from it.
	 */
	public final static String sSdcardDir = Environment.getExternalStorageDirectory().toString();
	public final static String HOME_DIR = "/quavemex/";
	public final static String sQuavemexDir = sSdcardDir + HOME_DIR;

	// 此文件夹中的图片都是由UIL生成
	public final static String IMG_CACHE_UGC = sSdcardDir + "/xv/ugcImgCache/";

	@Override
	public void onCreate() {
		super.onCreate();
		XvSharedPref.edit().init(this);

		initGlobal();

		initImageLoader(this);

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

		// Both named hosts, "datas" and "files", are given the same base address, so requests
		// naming either key resolve there.
		Slark.init(this, new FixClient(this));
		Slark.host("datas", "http://api.example");
		Slark.host("files", "http://api.example");
		Slark.DEBUG_DATAS = false;
		Slark.DEBUG = false;
	}

	/**
	 * Assigned only in initGlobal; static so Ct() works from anywhere once the Application has
	 * been created.
	 */
	private static Context mGlobalContext;

	private void initGlobal() {
		mGlobalContext = getApplicationContext();
	}

	public static Context Ct() {
		return mGlobalContext;
	}

	/**
	 * Memory cache limit 2 * 1024 * 1024 = 2,097,152 bytes, disk size setting 50 MiB, three decode
	 * threads at priority NORM_PRIORITY - 2 = 3, queued tasks run first-in first-out, and one
	 * directory serves as both the cache and reserve folder, with file names from XvMD5FileName.
	 */
	public static void initImageLoader(Context context) {
		final int MEMORYCACHE_SIZE = 2 * 1024 * 1024;
		final int DISKCACHE_SIZE = 50 * 1024 * 1024;
		final int THREAD_POOL_SIZE = 3;
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(THREAD_POOL_SIZE)// 解析图片的线程的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new UsingFreqLimitedMemoryCache(MEMORYCACHE_SIZE))
				.memoryCacheSize(MEMORYCACHE_SIZE)
				.diskCacheSize(DISKCACHE_SIZE)
				.tasksProcessingOrder(QueueProcessingType.FIFO).diskCache(new UnlimitedDiscCache(new File(IMG_CACHE_UGC),new File(IMG_CACHE_UGC), new XvMD5FileName())).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
