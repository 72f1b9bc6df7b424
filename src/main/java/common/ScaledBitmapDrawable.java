package common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Drawable of an avatar bitmap that is already scaled to its display size; callers set its bounds.
 */
public class ScaledBitmapDrawable extends BitmapDrawable {
    public ScaledBitmapDrawable(Bitmap bitmap) {
        // BitmapDrawable stretches the bitmap to whatever bounds the caller sets.
        super(bitmap);
    }
}
