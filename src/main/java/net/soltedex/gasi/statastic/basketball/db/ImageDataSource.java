/*
 * Keeps bitmaps in the table named by TABLE_IMAGE. createImage compresses a bitmap to PNG bytes
 * and inserts them as a blob, getImageById reads the blob back and decodes it, and deleteImage
 * removes the row by id. open must be called before any of these, because it assigns the database
 * field they all use.
 */
package net.soltedex.gasi.statastic.basketball.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Stores pictures as PNG in the logo table.
 */
public class ImageDataSource {

    private final MySQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public ImageDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public Image createImage(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored. The returned Image keeps the
        // caller's bitmap, not a copy decoded from the stored bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_IMAGE_BITMAP, png.toByteArray());
        // insertOrThrow throws SQLException on a failed insert instead of returning -1, so id is a
        // real row id.
        long id = database.insertOrThrow(MySQLiteHelper.TABLE_IMAGE, null, values);
        return new Image(id, bitmap);
    }

    /**
     * Null when there is no such picture.
     */
    public Image getImageById(long id) {
        try (Cursor cursor = database.query(MySQLiteHelper.TABLE_IMAGE, new String[]{MySQLiteHelper.COLUMN_IMAGE_BITMAP},
                MySQLiteHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            byte[] png = cursor.getBlob(0);
            // decodeByteArray returns null when the bytes cannot be decoded, so the Image may
            // carry a null bitmap.
            return new Image(id, BitmapFactory.decodeByteArray(png, 0, png.length));
        }
    }

    public void deleteImage(long id) {
        database.delete(MySQLiteHelper.TABLE_IMAGE, MySQLiteHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
