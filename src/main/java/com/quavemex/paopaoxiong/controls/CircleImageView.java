/*
 * Draws the view's drawable inside the largest circle that fits within the padding, with optional
 * rings around it. The constructor reads the ring thickness and both colours from the layout
 * attributes. onDraw works from the outside in: it draws each ring and shrinks the radius, then
 * turns the drawable into a bitmap with toBitmap. That bitmap is painted through a BitmapShader
 * that is scaled and centred on the remaining circle. Nothing is drawn when the padded area is
 * empty.
 */
package com.quavemex.paopaoxiong.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quavemex.paopaoxiong.R;

/**
 * 圆形头像。
 * The image is cropped to the largest centred circle and framed by up to two rings, each
 * border_thickness wide: border_outside_color outermost, border_inside_color inside it. A colour
 * left unset (transparent) draws no ring and takes no room.
 */
public class CircleImageView extends ImageView {

    private int mBorderThickness = 0;
    private int mBorderInsideColor = Color.TRANSPARENT;
    private int mBorderOutsideColor = Color.TRANSPARENT;

    /**
     * FILTER_BITMAP_FLAG smooths the scaled bitmap. The paints and the matrix are fields, so
     * onDraw does not allocate them on every frame.
     */
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    /**
     * Reused between frames for drawables that are not plain bitmaps.
     */
    private Bitmap mBuffer;

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        mBorderThickness = a.getDimensionPixelSize(R.styleable.CircleImageView_border_thickness, 0);
        mBorderInsideColor = a.getColor(R.styleable.CircleImageView_border_inside_color, Color.TRANSPARENT);
        mBorderOutsideColor = a.getColor(R.styleable.CircleImageView_border_outside_color, Color.TRANSPARENT);
        a.recycle();
        // Rings are stroked circles, and a stroke is centred on its path, so onDraw offsets each
        // ring's radius by half the thickness.
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderThickness);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // A 100x80 content area gives a centre at (50, 40) from the padding edge and a radius of
        // 40.
        float radius = Math.min(width, height) / 2f;

        if (mBorderThickness > 0 && mBorderOutsideColor != Color.TRANSPARENT) {
            mBorderPaint.setColor(mBorderOutsideColor);
            // Drawing at radius minus half the thickness puts the stroke's outer edge on the
            // circle's edge. For example, radius 40 and thickness 4 draw at 38, covering 36 to 40
            // and leaving 36 for what lies inside.
            canvas.drawCircle(cx, cy, radius - mBorderThickness / 2f, mBorderPaint);
            radius -= mBorderThickness;
        }
        if (mBorderThickness > 0 && mBorderInsideColor != Color.TRANSPARENT) {
            mBorderPaint.setColor(mBorderInsideColor);
            // Drawing follows the same rule one ring further in: with the numbers above it draws
            // at 34 and leaves a radius of 32 for the image.
            canvas.drawCircle(cx, cy, radius - mBorderThickness / 2f, mBorderPaint);
            radius -= mBorderThickness;
        }

        Bitmap bitmap = toBitmap(drawable);
        // A missing drawable, or rings that use up the whole radius, leave only the rings on
        // screen.
        if (bitmap == null || radius <= 0) {
            return;
        }
        // Centre-crop: the bitmap is scaled so its shorter side spans the circle.
        float diameter = radius * 2;
        // Centre-crop scale: a 200x100 bitmap in a radius of 40 gets scale 80 / 100 = 0.8 and
        // becomes 160x80. The translate then centres it, hiding 40 px on each side.
        float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP repeats the edge pixels, but after the centre-crop scaling the circle lies wholly
        // inside the bitmap, so no clamped pixels show.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, mBitmapPaint);
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size, such as a plain colour, is rendered at the view's
        // size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        // The buffer is replaced only when the needed size changes. It is cleared each time so
        // that transparent parts of the drawable do not keep the last frame's pixels.
        if (mBuffer == null || mBuffer.getWidth() != w || mBuffer.getHeight() != h) {
            mBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        mBuffer.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(mBuffer);
        // The view keeps its own bounds for the drawable, so they are put back after drawing.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return mBuffer;
    }
}
