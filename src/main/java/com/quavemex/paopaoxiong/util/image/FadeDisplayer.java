/*
 * Displays bitmaps for the image loader. Images from the network, disc cache or memory cache fade
 * in over 300 ms, starting either from a transparent layer or from a decoded resource placeholder.
 * Images from any other source are set directly. The decoded placeholder is held through a weak
 * reference so later calls can reuse it until it is collected or recycled.
 */
package com.quavemex.paopaoxiong.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.lang.ref.WeakReference;

/**
 * 以渐变效果显示图片
 */
public class FadeDisplayer implements BitmapDisplayer {
	/**
	 * Shared by all display calls on this instance; it may be cleared by the garbage collector at
	 * any time, which is why it is checked before each use.
	 */
	private WeakReference<Bitmap> mBitmapRef;
	private Context mContext;
	private int mResID;

	public FadeDisplayer(Context context, int resID) {
		mContext = context;
		mResID = resID;
	}

	public FadeDisplayer(Context context) {
		mContext = context;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		if (loadedFrom == LoadedFrom.NETWORK || loadedFrom == LoadedFrom.DISC_CACHE || loadedFrom == LoadedFrom.MEMORY_CACHE) {
			Drawable d;
			// An id of 0 is what the one-argument constructor leaves, so that path fades in from
			// transparent.
			if (mResID == 0)
				d = new ColorDrawable(Color.TRANSPARENT);
			else {
				// Decodes the resource again when nothing is cached yet, or when
				// BitmapUtils.isRecycled reports the cached bitmap as recycled.
				if (mBitmapRef == null || BitmapUtils.isRecycled(mBitmapRef.get()))
					mBitmapRef = new WeakReference<Bitmap>(BitmapFactory.decodeResource(mContext.getResources(), mResID));
				d = new BitmapDrawable(mContext.getResources(), mBitmapRef.get());
			}

			// Layer 0 is the placeholder and layer 1 the new bitmap; startTransition(300)
			// cross-fades from the first to the second over 300 milliseconds.
			TransitionDrawable td = new TransitionDrawable(new Drawable[] { d, new BitmapDrawable(mContext.getResources(), bitmap) });
			td.startTransition(300);
			imageAware.setImageDrawable(td);
		} else
			imageAware.setImageBitmap(bitmap);
	}
}
