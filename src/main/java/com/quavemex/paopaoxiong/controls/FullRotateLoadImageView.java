/*
 * Shows a bitmap drawable centred in the view and spins it while loading is on. init decodes the
 * bitmap and sizes the view to it. startAnimation and clearAnimation only switch a flag and
 * request a redraw. While the flag is set, onDraw turns the bitmap 8 degrees further on each frame
 * and asks for the next frame itself. When the flag is cleared, the bitmap stays at the angle it
 * last reached.
 */
package com.quavemex.paopaoxiong.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavemex.paopaoxiong.R;

public class FullRotateLoadImageView extends ImageView {

	private Paint mPaint;
	private boolean mIsLoading = false;
	/**
	 * Current angle in degrees, wrapped back into 0..359 before each rotated draw.
	 */
	private float mDegrees = 0f;
	private Bitmap mBitmap = null;
	/**
	 * Kept between frames, so the non-loading branch of onDraw draws the bitmap at its last
	 * rotation.
	 */
	private Matrix mMatrix = new Matrix();
	private PaintFlagsDrawFilter mFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

	public FullRotateLoadImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FullRotateLoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FullRotateLoadImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		createBitmap();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// The view is sized to the bitmap's pixel width and height, using RelativeLayout params.
		setLayoutParams(new RelativeLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight()));
	}

	private void createBitmap() {
		// The bitmap is decoded again only if it is missing or recycled, so onDraw can call this
		// on every frame.
		if (mBitmap == null || mBitmap.isRecycled()) {
			mBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.rotate_header_load_icon2);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		createBitmap();
		canvas.setDrawFilter(mFilter);
		// Integer division centres the bitmap: a view 100 wide with a bitmap 40 wide gives an
		// offset of 50 - 20 = 30.
		canvas.translate(getWidth() / 2 - mBitmap.getWidth() / 2, getHeight()
				/ 2 - mBitmap.getHeight() / 2);
		if (mIsLoading) {
			// This wraps the angle, so 352 + 8 = 360 becomes 0.
			if (mDegrees >= 360)
				mDegrees %= 360;
			mMatrix.setRotate(mDegrees, mBitmap.getWidth() / 2,
					mBitmap.getHeight() / 2);
			canvas.drawBitmap(mBitmap, mMatrix, mPaint);
			mDegrees += 8;
			// Invalidating from inside onDraw schedules the next frame, which keeps the spin going
			// until clearAnimation.
			invalidate();
		} else {
			canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		}
	}

	@Override
	public void startAnimation(Animation animation) {
		mIsLoading = true;
		invalidate();
	}

	@Override
	public void clearAnimation() {
		mIsLoading = false;
		invalidate();
	}

}
