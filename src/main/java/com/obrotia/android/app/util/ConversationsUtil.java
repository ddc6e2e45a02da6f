package com.obrotia.android.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Letter avatars for conversation participants and contacts who have no picture: a coloured
 * circle with the initials of the name, its colour picked from the name so one person keeps one
 * colour.
 */
public class ConversationsUtil {

    private static final int[] AVATAR_COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF7986CB, 0xFF4FC3F7,
            0xFF4DB6AC, 0xFF81C784, 0xFFFFB74D, 0xFFA1887F, 0xFF90A4AE
    };

    /**
     * Up to two initials, upper case: "jane doe" gives "JD", "jane" gives "J", an empty name "?".
     */
    public static String getAvatarText(String name) {
        if (name == null || TextUtils.isEmpty(name.trim())) {
            return "?";
        }
        String[] words = name.trim().split("\\s+");
        String text = words[0].substring(0, 1);
        if (words.length > 1) {
            text += words[words.length - 1].substring(0, 1);
        }
        return text.toUpperCase(Locale.getDefault());
    }

    /**
     * An avatar of size x size pixels showing the given text as it is.
     */
    public static Drawable createAvatar(Context context, String text, int size) {
        return new LetterAvatarDrawable(text, pickColor(text), size);
    }

    /**
     * An avatar of the given pixel size showing the initials of name.
     */
    public static Drawable createAvatarDrawable(Context context, String name, float size) {
        return new LetterAvatarDrawable(getAvatarText(name), pickColor(name), Math.round(size));
    }

    /**
     * An avatar with the initials of name that fills whatever bounds its view gives it.
     */
    public static Drawable getDefaultAvatar(String name) {
        return new LetterAvatarDrawable(getAvatarText(name), pickColor(name), -1);
    }

    private static int pickColor(String key) {
        if (key == null) {
            return AVATAR_COLORS[0];
        }
        return AVATAR_COLORS[(key.hashCode() & 0x7fffffff) % AVATAR_COLORS.length];
    }

    private static class LetterAvatarDrawable extends Drawable {
        private final String text;
        private final int size;
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect textBounds = new Rect();

        LetterAvatarDrawable(String text, int color, int size) {
            this.text = text;
            this.size = size;
            circlePaint.setColor(color);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            float cx = bounds.exactCenterX();
            float cy = bounds.exactCenterY();
            canvas.drawCircle(cx, cy, radius, circlePaint);

            textPaint.setTextSize(radius * (text.length() > 1 ? 0.8f : 1f));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text, cx, cy + textBounds.height() / 2f, textPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            circlePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circlePaint.setColorFilter(colorFilter);
            textPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
