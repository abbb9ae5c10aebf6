/*
 * Paints the drawable inside a circle by turning it into a bitmap and using that bitmap as a
 * shader. onDraw works out the circle from the view size minus padding and asks getBitmap for a
 * bitmap. getBitmap takes the bitmap straight from a BitmapDrawable, or otherwise renders the
 * drawable into a reused buffer. onDraw then scales and centres the shader so the bitmap covers
 * the whole circle.
 */
package com.brilelia.toolkits.widgets;

import android.content.Context;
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

/**
 * 圆形头像
 * Draws the image centre-cropped into the largest circle that fits inside the padding. The
 * scale type is ignored.
 */
public class CircleImageView extends ImageView {

    /**
     * Anti-aliasing smooths the circle's edge, and bitmap filtering smooths the scaled image.
     */
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    private final Rect mOldBounds = new Rect();
    /**
     * Reused for drawables that are not bitmaps. They are drawn again on every frame, so animated
     * drawables (e.g. a fade-in transition) keep animating.
     */
    private Bitmap mCanvasBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller side sets the diameter, e.g. content of 120 by 80 px gives an 80 px circle
        // centred in the 120 px width.
        float diameter = Math.min(width, height);
        Bitmap bitmap = getBitmap(getDrawable(), (int) diameter);
        // Nothing is drawn without a drawable, or when the padding leaves no room.
        if (bitmap == null || diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // Taking the larger ratio makes the bitmap cover the circle, e.g. a 200 by 100 bitmap in
        // an 80 px circle scales by max(0.4, 0.8) = 0.8 to 160 by 80.
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        mShaderMatrix.setScale(scale, scale);
        // Moving by the centre minus half the scaled size puts the bitmap's centre on the circle's
        // centre; the covering scale keeps the CLAMP edge outside the circle.
        mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, diameter / 2f, mBitmapPaint);
    }

    /**
     * Drawables without an intrinsic size (e.g. a colour) are drawn at the circle's size.
     */
    private Bitmap getBitmap(Drawable drawable, int size) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        if (w <= 0 || h <= 0) {
            return null;
        }
        // The buffer is reallocated only when the needed size changes.
        if (mCanvasBitmap == null || mCanvasBitmap.getWidth() != w || mCanvasBitmap.getHeight() != h) {
            mCanvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        // Cleared first because the reused buffer still holds the previous frame.
        mCanvasBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(mCanvasBitmap);
        // The drawable's bounds belong to ImageView, so they are put back after drawing.
        mOldBounds.set(drawable.getBounds());
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(mOldBounds);
        return mCanvasBitmap;
    }
}
