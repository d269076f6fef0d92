// Stand-in for uCrop (com.yalantis.ucrop, not served here); crops the middle of the image to the asked aspect ratio,
// scales it down to the asked size, writes it to the destination as PNG and returns at once, with no screen of its own.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the centre to the asked ratio, scales it down to fit the asked size, saves it and finishes
 * at once, unlike uCrop, which shows an editor for the user to adjust and confirm.
 */
public class UCropActivity extends Activity {
    private static final String TAG = "UCropActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            int maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
            int maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(input)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // A large photo is read at a fraction of its size that still covers the asked size.
            int sampleSize = 1;
            while (maxX > 0 && maxY > 0 && options.outWidth / (sampleSize * 2) >= maxX && options.outHeight / (sampleSize * 2) >= maxY) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap picked;
            try (InputStream in = getContentResolver().openInputStream(input)) {
                picked = BitmapFactory.decodeStream(in, null, options);
            }
            if (picked == null) {
                throw new IOException("Not an image: " + input);
            }
            int width = picked.getWidth();
            int height = picked.getHeight();
            float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
            float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            if (ratioX > 0 && ratioY > 0) {
                if (width * ratioY > height * ratioX) {
                    width = Math.round(height * ratioX / ratioY);
                } else {
                    height = Math.round(width * ratioY / ratioX);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(picked, (picked.getWidth() - width) / 2, (picked.getHeight() - height) / 2, width, height);
            float scale = 1;
            if (maxX > 0 && maxY > 0) {
                scale = Math.min(1, Math.min((float) maxX / width, (float) maxY / height));
            }
            Bitmap result = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                if (out == null || !result.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Cannot write " + output);
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Image could not be cropped", e);
            // A failure returns RESULT_CANCELED with no error attached, where uCrop returns its
            // own error result code carrying the exception.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
