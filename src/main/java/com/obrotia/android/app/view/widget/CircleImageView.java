/*
 * Image view that paints its bitmap as a center-cropped circle with an optional ring border, by
 * filling a circle with a BitmapShader instead of drawing the drawable itself. Every image setter,
 * and the listener for remotely loaded images, stores a bitmap and calls updateShader.
 * updateShader recomputes the ring and fill radii from the view size and border width, then
 * updateShaderMatrix scales and centres the bitmap inside the inner circle. The ready and
 * pendingUpdate flags defer that work while the superclass constructor is still running.
 */
package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.obrotia.android.app.R;
import com.obrotia.android.app.interfaces.BitmapResultListener;

public class CircleImageView extends ImageViewRemote {
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private final RectF drawableRect = new RectF();
    private final RectF borderRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint fillPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderColor = Color.BLACK;
    private int borderWidth = 0;
    /**
     * Source for the shader. It is null when there is no image or the conversion failed, and
     * updateShader then returns without rebuilding.
     */
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float radius;
    private float borderRadius;
    /**
     * Neither flag has an initializer, so a value set during the superclass constructor is not
     * reset when this class's field initializers run afterwards.
     */
    private boolean ready;
    private boolean pendingUpdate;

    public CircleImageView(final Context context) {
        super(context);
        cancelDisplayTask();
    }

    public CircleImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        // Attributes are read by index: 1 is the border width in pixels and 0 the colour,
        // defaulting to 0 and black.
        borderWidth = a.getDimensionPixelSize(1, 0);
        borderColor = a.getColor(0, Color.BLACK);
        a.recycle();
        cancelDisplayTask();
    }

    /**
     * Runs at the end of each constructor, once the final fields exist. It sets CENTER_CROP
     * through super because the override only validates, and it marks the view ready. It then
     * replays any updateShader call deferred during construction and routes bitmaps delivered by
     * the remote loader into the shader.
     */
    private void cancelDisplayTask() {
        super.setScaleType(DEFAULT_SCALE_TYPE);
        ready = true;

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }

        setOnImageLoadedListener(new BitmapResultListener() {
            @Override
            public void onBitmapLoaded(String imageUrl, Bitmap bitmap) {
                CircleImageView.this.bitmap = bitmap;
                updateShader();
            }
        });
    }

    /**
     * Only {@link ScaleType#CENTER_CROP} is supported; any other scale type throws.
     *
     * @param scaleType The desired scaling mode.
     */
    @Override
    public void setScaleType(final ScaleType scaleType) {
        // Passing CENTER_CROP is accepted but sets nothing; the real scale type is set once during
        // construction.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setAdjustViewBounds(final boolean adjustViewBounds) {
        // Passing false is a no-op.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        updateShader();
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        this.bitmap = getBitmapFromDrawable(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(final int resId) {
        super.setImageResource(resId);
        this.bitmap = getBitmapFromDrawable(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(final Uri uri) {
        super.setImageURI(uri);
        this.bitmap = getBitmapFromDrawable(getDrawable());
        updateShader();
    }

    private Bitmap getBitmapFromDrawable(final Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0) {
                // A ColorDrawable or any drawable without an intrinsic size is drawn into a 2x2
                // bitmap, which is enough to hold a single color.
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        BITMAP_CONFIG);
            }

            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (final OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // super.onDraw is never called, so the drawable appears only through the shader-filled
        // circle.
        if (this.getDrawable() == null) {
            return;
        }

        // The fill circle sits inside the border. For a 100x80 view with a 4 px border, radius is
        // 36 and the ring is stroked on radius 38, spanning 36 to 40.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, fillPaint);

        if (borderWidth != 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }

    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Radii and the shader matrix depend on the view size, so they are rebuilt on every size
        // change.
        updateShader();
    }

    @Override
    public int getBorderColor() {
        return borderColor;
    }

    @Override
    public void setBorderColor(final int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // A colour change does not alter the geometry, so only the paint is updated and a redraw
        // requested.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    @Override
    public float getBorderWidth() {
        return borderWidth;
    }

    @Override
    public void setBorderWidth(final int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // A new width changes both radii and the bitmap offset, so the full rebuild runs.
        updateShader();
    }

    private void updateShader() {
        // A call made from the superclass constructor, for example by an image setter, arrives
        // before the final fields exist. It is only recorded here, and the constructor replays it.
        if (!ready) {
            pendingUpdate = true;
            return;
        }

        if (this.bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        fillPaint.setAntiAlias(true);
        fillPaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(this.borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        borderRect.set(0, 0, getWidth(), getHeight());
        // This is the radius of the stroke's centre line: half the smaller side minus half the
        // border, so the outer edge of the stroke touches the view bounds. For 100x80 with 4 px it
        // is min(38, 48) = 38.
        borderRadius = Math.min((borderRect.height() - this.borderWidth) / 2, (borderRect.width() - this.borderWidth) / 2);

        // The inner rect is inset by the full border on each side. For 100x80 and 4 px it runs
        // from 4,4 to 96,76, which is 92x72 and gives radius 36.
        drawableRect.set(this.borderWidth, this.borderWidth, borderRect.width() - this.borderWidth, borderRect.height()
                - this.borderWidth);
        radius = Math.min(drawableRect.height() / 2, drawableRect.width() / 2);

        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying. A bitmap relatively wider than the rect is
        // scaled to the rect's height and centred horizontally; otherwise it is scaled to the
        // width and centred vertically.
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = drawableRect.height() / (float) bitmapHeight;
            // E.g. a 200x100 bitmap in 92x72: 200*72 > 92*100, so scale is 0.72, the scaled width
            // is 144 and dx = (92 - 144) / 2 = -26.
            dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = drawableRect.width() / (float) bitmapWidth;
            dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded by adding 0.5 and truncating toward zero, then shifted by the
        // border. dx -26 becomes (int)(-25.5) = -25, plus 4 gives -21; dy 0 becomes 4.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        // Relies on updateShader having created the shader just before calling this.
        shader.setLocalMatrix(shaderMatrix);
    }
}
