package net.soltedex.gasi.statastic.basketball.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Bitmap and drawable helpers for the exported images and the screens.
 */
public class ImageHelper {

    /**
     * A mutated copy of the drawable in the given colour, or null if the drawable does not exist.
     */
    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableResId, @ColorRes int colorResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        if (drawable == null) {
            return null;
        }
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorResId));
        return drawable;
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the bitmap so that its longer side is px pixels.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int px) {
        float factor = (float) px / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    /**
     * The image of a local file, given as path or file: URI; null if there is none.
     */
    public static Bitmap getBitmapFromLocalUri(String localUri) {
        if (TextUtils.isEmpty(localUri)) {
            return null;
        }
        return BitmapFactory.decodeFile(Uri.parse(localUri).getPath());
    }

    /**
     * A copy of base with top drawn on it at (left, top).
     */
    public static Bitmap overlay(Bitmap base, Bitmap top, int left, int topOffset) {
        Bitmap ret = base.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(ret).drawBitmap(top, left, topOffset, null);
        return ret;
    }

    /**
     * A blurred copy: the bitmap is scaled by scale, box-blurred with the radius in both directions
     * and scaled back to its size.
     */
    public static Bitmap fastblur(Bitmap source, float scale, int radius) {
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // two rounds of box blurs come close to a gaussian blur
        for (int round = 0; round < 2; round++) {
            boxBlur(pixels, width, height, radius, 1, width);
            boxBlur(pixels, height, width, radius, width, 1);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(bitmap, source.getWidth(), source.getHeight(), true);
    }

    /**
     * Averages every pixel with its neighbours up to radius along lines of the given length; step
     * is the distance of two pixels in a line, lineStep that of two lines.
     */
    private static void boxBlur(int[] pixels, int length, int lines, int radius, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = from; k <= to; k++) {
                    a += Color.alpha(line[k]);
                    r += Color.red(line[k]);
                    g += Color.green(line[k]);
                    b += Color.blue(line[k]);
                }
                int n = to - from + 1;
                pixels[l * lineStep + i * step] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
    }
}
