package net.soltedex.gasi.statastic.basketball.db;

import android.graphics.Bitmap;

/**
 * A stored picture, e.g. a team logo or a player photo.
 */
public class Image {

    private final long id;
    private final Bitmap bitmap;

    public Image(long id, Bitmap bitmap) {
        this.id = id;
        this.bitmap = bitmap;
    }

    public long getId() {
        return id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
