/*
 * Static helpers that produce bitmaps by decoding a file path, cropping around the centre to a
 * width-to-height ratio, or drawing one line of text into a bitmap exactly large enough for it.
 * They keep no state, and decodeBitmap only forwards to decodeFile.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Pictures for the widget: a background cropped to its shape, and text drawn as an image.
 */
public class BitmapUtils {

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Forwards unchanged to decodeFile, so both names decode the same way.
     */
    public static Bitmap decodeBitmap(String path) {
        return decodeFile(path);
    }

    /**
     * The largest centred part whose width is ratio times its height; null stays null.
     */
    public static Bitmap processBitmap(Bitmap bitmap, float ratio) {
        if (bitmap == null) {
            return null;
        }
        // The width is capped at the source width, and the height is then derived from that width
        // and capped again, so the crop never exceeds the source. For example, 800x600 with ratio
        // 2 gives width min(800,1200)=800, height min(600,400)=400 and a top offset of
        // (600-400)/2=100.
        int width = Math.min(bitmap.getWidth(), Math.round(bitmap.getHeight() * ratio));
        int height = Math.min(bitmap.getHeight(), Math.round(width / ratio));
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    }

    public static Bitmap createTextBitmap(Context context, String text, Typeface typeface, int textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setColor(color);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Both sizes are at least 1 because Bitmap.createBitmap rejects a zero dimension, which an
        // empty string would otherwise produce.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The ascent is negative, so y = -ascent moves the baseline down far enough that the
        // tallest glyph starts at row 0.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
