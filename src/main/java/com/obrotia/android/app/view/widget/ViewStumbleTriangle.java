package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.obrotia.android.app.R;

/**
 * Triangle shape used to display Not likes and Likes
 */
public class ViewStumbleTriangle extends View {

    /* measurable dimensions */
    private int measuredWidth;
    private int measuredHeight;

    /* drawing */
    private final Paint dividerPaint = new Paint();
    private final Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path trianglePath = new Path();

    private Bitmap likeImage;

    public ViewStumbleTriangle(final Context context) {
        super(context);
    }

    public ViewStumbleTriangle(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Indexes 0, 1 and 2 follow the order of the R.styleable.StumbleTriangle array: triangle
        // color, like image resource and divider thickness. Reordering that array changes which
        // value each read gets.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.StumbleTriangle);

        // Reads attributes from custom properties
        final int backgroundColor =
            attributes.getColor(0, context.getResources().getColor(android.R.color.darker_gray));

        // Set Paint properties, such as thickness, and color
        trianglePaint.setStrokeWidth(2);
        trianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        trianglePaint.setAntiAlias(true);
        trianglePaint.setColor(backgroundColor);

        // Set the feedback image, like thumbs up, not like thumbs down
        final int likeImageId = attributes.getResourceId(1, 0);
        // A resource id of 0 means no image. Measuring then falls back to the divider width alone,
        // and onDraw skips the divider and the image.
        if (likeImageId > 0) {
            likeImage = BitmapFactory.decodeResource(getResources(), likeImageId);
        }

        final int dividerThickness = attributes.getDimensionPixelOffset(2, 0);
        dividerPaint.setColor(Color.WHITE);
        dividerPaint.setStrokeWidth(dividerThickness);

        // Recycle only after the last read; the TypedArray must not be read afterwards.
        attributes.recycle();
    }

    /**
     * Set the Triangle color
     *
     * @param color triangle color
     */
    public void setTriangleColor(final int color) {
        trianglePaint.setColor(color);
        invalidate();
    }

    /**
     * Get the Triangle color
     */
    public int getTriangleColor() {
        return trianglePaint.getColor();
    }

    /**
     * Set the Like image, something like not like back, or like faded
     *
     * @param resourceId drawable resource of the image
     */
    public void setLikeImage(final int resourceId) {
        // Nothing is invalidated or re-laid out here, so size and drawing pick up the new bitmap
        // only on the next measure or draw pass.
        likeImage = BitmapFactory.decodeResource(getResources(), resourceId);
    }

    /**
     * Get the Like image, something like not like back, or like faded
     */
    public Bitmap getLikeImage() {
        return likeImage;
    }

    @Override
    protected void onMeasure(final int measureWidthSpec, final int measureHeightSpec) {
        measureWidth(measureWidthSpec);
        measureHeight(measureHeightSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);

        // The path is rebuilt on every measure so it tracks the measured size; onDraw uses it as
        // it stands.
        updatePath(measuredWidth, measuredHeight);
    }

    /**
     * Update the path to draw the triangle
     *
     * @param width
     * @param height
     */
    private void updatePath(final int width, final int height) {
        trianglePath.reset();
        trianglePath.setFillType(Path.FillType.EVEN_ODD);
        // The path runs from (divider, 0) to the top-right corner, then down the right edge to
        // divider pixels above the bottom. Closing it gives the upper-right triangle. Example:
        // 100x80 with divider 4 gives (4,0), (100,0), (100,76).
        trianglePath.moveTo(dividerPaint.getStrokeWidth(), 0);
        trianglePath.lineTo(dividerPaint.getStrokeWidth(), 0);
        trianglePath.lineTo(width, 0);
        trianglePath.lineTo(width, height - dividerPaint.getStrokeWidth());
        trianglePath.close();
    }

    /**
     * Measure width of this view
     *
     * @param measureSpec measure spec of parent view
     */
    private void measureWidth(final int measureSpec) {

        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        if (specMode == View.MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Calculate width based on feedback image
            if (likeImage != null) {
                // Example: a 40 px wide image asks for 104 px, before the divider width is added.
                result = (int) (likeImage.getWidth() * 2.6);
            }

            if (specMode == View.MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        // Add some room for the border
        result += dividerPaint.getStrokeWidth();

        // The divider width is added after the AT_MOST clamp, so the result can exceed specSize by
        // that many pixels. The int += float step truncates.
        measuredWidth = result;
    }

    /**
     * Measure height of this view
     *
     * @param measureSpec measure spec of parent view
     */
    private void measureHeight(final int measureSpec) {

        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        if (specMode == View.MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Calculate height based on feedback image
            if (likeImage != null) {
                result = (int) (likeImage.getHeight() * 2.6);
            }

            if (specMode == View.MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        // Add some room for the border
        result += dividerPaint.getStrokeWidth();

        measuredHeight = result;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The triangle is drawn even when no like image is set.
        canvas.drawPath(trianglePath, trianglePaint);

        // If the like image is not set, don't draw the divider and image
        if (likeImage != null) {
            // Draw the separation line
            canvas.drawLine(0, 0 - dividerPaint.getStrokeWidth(), measuredWidth + dividerPaint.getStrokeWidth(), measuredHeight, dividerPaint);

            // Draw the feedback image,
            final float magicNumberWidth = 0.75f;
            final float magicNumberHeight = 0.25f;
            // Centres the image at 75% of the width and 25% of the height, inside the triangle,
            // shifted left and down by the divider width. Example: 104x104 view, 40 px image,
            // divider 4: x = 78 - 20 - 4 = 54, y = 26 - 20 + 4 = 10.
            canvas.drawBitmap(likeImage, measuredWidth * magicNumberWidth - likeImage.getWidth() * 0.5f - dividerPaint.getStrokeWidth(), measuredHeight
                * magicNumberHeight - likeImage.getHeight() * 0.5f + dividerPaint.getStrokeWidth(), null);
        }
    }
}
